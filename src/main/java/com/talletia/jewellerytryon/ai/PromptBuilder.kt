/*
 * Builds the text prompts sent to the models behind a jewellery virtual try-on: a one-piece
 * compositing prompt, a multi-piece compositing prompt, a Hindi tagline request and a verification
 * prompt that grades a generated result. Both compositing builders share private section builders
 * for placement geometry, anatomical scale, craftsmanship and weight, size adjustment, symmetry,
 * style and the face-crop guard. They join those sections between fixed mandate blocks in a set
 * order. Optional sections return an empty string when they do not apply, and the callers then
 * drop them together with their blank-line separator. The compositing prompts call the customer
 * image 1 and the references image 2 onward, and the verification prompt uses the same numbering
 * with the generated result placed after the references.
 */
package com.talletia.jewellerytryon.ai

import com.talletia.jewellerytryon.data.CraftsmanshipType
import com.talletia.jewellerytryon.data.JewelleryDimensionalBenchmark
import com.talletia.jewellerytryon.data.OrnamentType
import kotlin.math.roundToInt

/**
 * Holds no state: every builder is a pure function of its arguments and of the OrnamentType and
 * CraftsmanshipType properties it reads, so calls can run in any order or concurrently.
 */
object PromptBuilder {

    /**
     * Resolves the placement and the label for the one piece, builds every section once, and then
     * joins them in this order: design mandate and placement text, geometry rules, symmetry,
     * anatomical scale, craftsmanship and weight, size, calibration, identity, style and pose,
     * face-crop guard, and the checklist. With the defaults (no calibration, no weight, AUTO
     * craftsmanship, 0% size) the size and calibration sections are dropped, but the craftsmanship
     * block still appears.
     */
    fun imageCompositingPrompt(
        ornamentType: OrnamentType,
        customPlacementText: String?,
        scaleCalibration: ScaleCalibration? = null,
        modernStyle: Boolean = false,
        weightGrams: Float? = null,
        craftsmanshipType: CraftsmanshipType = CraftsmanshipType.AUTO,
        sizeAdjustmentPercent: Int = 0
    ): String {
        // For OTHER, the shop owner's free text becomes the placement phrase. A null, empty or
        // whitespace-only value falls back to a generic phrase. Every other type uses its own
        // placementInstruction and ignores customPlacementText entirely.
        val placement = if (ornamentType == OrnamentType.OTHER) {
            customPlacementText?.takeIf { it.isNotBlank() } ?: "naturally, on the appropriate body part"
        } else {
            ornamentType.placementInstruction
        }
        // The label names the one piece that the model must pick out of image 2. For OTHER with
        // text such as "on the left ankle", the placement and the label are the same string.
        val targetLabel = if (ornamentType == OrnamentType.OTHER) {
            customPlacementText?.takeIf { it.isNotBlank() } ?: "the selected jewellery item"
        } else {
            // The enum name is lowercased and its underscores become spaces, so MAANG_TIKKA gives
            // "maang tikka" and HAAR_KANTHI gives "haar kanthi". This label is quoted in the
            // prompt so the model can isolate the piece in a photo that shows a set.
            ornamentType.name.lowercase().replace('_', ' ')
        }
        // When the type has a pose hint, it is wrapped so that the model treats it only as framing
        // guidance and adapts the ornament to the photographed posture instead of re-posing the
        // customer. Types without a hint get a plain instruction to keep the pose as photographed.
        // Either text is placed right after the style rule.
        val poseGuidance = ornamentType.posePrompt?.let {
            "Use this only as visibility and framing guidance when it is already compatible " +
                "with image 1: $it. Never rotate, re-pose, straighten, or regenerate the customer " +
                "to imitate that guidance. The ornament must adapt to the customer's actual " +
                "photographed posture, not the customer to the ornament."
        } ?: "Keep the person's pose and posture exactly as photographed — do not change their stance, head position, or body position."
        // The text differs only in whether a modern presentation is named; both variants forbid
        // any change to pose, clothing, camera or background.
        val styleRule = buildStyleInstruction(modernStyle)
        // Empty unless the type is face-adjacent and the calibration is non-null with positive
        // values that round to at least one pixel.
        val scaleCalibrationPart = buildScaleInstruction(ornamentType, scaleCalibration)
        // Never empty, because every branch of the exhaustive when returns text.
        val anatomicalScaleRule = buildAnatomicalScaleInstruction(ornamentType)
        // Identical for every ornament type.
        val overlayGeometryRules = buildPoseAwarePlacementInstruction()
        // Always non-empty, because the dimensions line and the section heading are unconditional.
        val craftsmanshipPart = buildCraftsmanshipAndWeightInstruction(ornamentType, craftsmanshipType, weightGrams)
        // Empty when the percentage is 0, so no size section is emitted.
        val sizePart = buildSizeAdjustmentInstruction(sizeAdjustmentPercent)
        // Only NECKLACE, MANGALSUTRA, PENDANT and EARRINGS produce text; every other type gets an
        // empty string.
        val symmetryPart = buildSymmetryInstruction(ornamentType)
        // Uses the same isFaceAdjacent flag that gates the calibration section, so a face-adjacent
        // piece gets both or only the guard.
        val faceCropPart = buildFaceCropGuard(ornamentType.isFaceAdjacent)

        // Each raw block is trimIndent-ed on its own before joining, because the inserted sections
        // are already flush-left and would otherwise set the common indent to zero. styleRule and
        // poseGuidance are single-line strings, so placing them inside the second raw block leaves
        // its indent intact. An optional section adds its trailing blank line only when it is
        // non-empty, so a missing section leaves no double gap.
        return """
            ═══════════════════════════════════════════════════════════
            🔴 CRITICAL SYSTEM MANDATE: ZERO-DESIGN-MODIFICATION VIRTUAL TRY-ON
            ═══════════════════════════════════════════════════════════
            You are performing an exact 1:1 retail virtual try-on.
            Image 1: Customer photograph.
            Image 2: Literal product photograph of the exact jewellery piece in inventory.

            MANDATORY DESIGN INVARIANCE (ZERO HALLUCINATION & ZERO EXTRA FEATURES):
            - The jewellery in Image 2 is a fixed, immutable physical asset.
            - You MUST NOT redesign, embellish, stylize, or add any extra features to the ornament.
            - You MUST NOT add extra stones, extra rows/tiers, extra chains, or new patterns.
            - If requested to scale up or scale down (e.g. +15%), perform ONLY an optical magnification (Scale Factor transformation).
            - Every single stone, link, curve, and motif MUST have an exact 1-to-1 match with Image 2.
            ═══════════════════════════════════════════════════════════

            Take the exact jewellery piece shown in image 2 and place it onto
            the customer shown in image 1, worn $placement. This is a photorealistic
            virtual try-on for a retail customer deciding whether to buy this specific
            real product — not a style illustration.

            Image 1: the customer.
            Image 2: a real product photo of the exact jewellery piece being sold.

            🔴 CRITICAL MANDATE — EXACT JEWELLERY DESIGN FIDELITY & ZERO EXTRA FEATURES:
            Reproduce the piece from image 2 with complete, uncompromising visual fidelity:
            the exact same metal color and finish (e.g. 22K yellow gold, rose gold, silver,
            platinum), the identical gemstone types, colors, cut, facets, setting, and exact
            count, the same chain or band width and link pattern, the same overall shape,
            geometry, and dimensions, and every visible filigree, carving, or engraving.
            Do NOT invent a different design, do NOT add or remove stones, do NOT add extra tiers,
            motifs, or decorative elements when scaling the piece, do NOT simplify,
            generalize, embellish, or stylize it, and do NOT substitute a different-looking
            piece even if it belongs to the same jewellery category. The jewellery must be
            a 1:1 pixel-accurate replica of the item in image 2 with ZERO hallucinated features.

            Image 2 may show more than one piece of jewellery in the same photo — for
            example a matching set with a necklace and earrings together, a hand photo
            that includes both a ring and a bracelet, or an ear photo with more than
            one earring style. The shop owner has selected only "$targetLabel" as
            the category being tried on. Identify and use ONLY that specific piece
            from image 2, and completely ignore every other jewellery item visible in
            that photo — do not composite, reference, or add any of those other
            pieces onto the customer, even though they appear in the same reference
            image.

            The jewellery must appear only $placement, and nowhere else on the body —
            worn as a single instance, correctly scaled, angled, and following the
            natural curve and perspective of that body part, not pasted on flat. Do
            not add jewellery anywhere else on the body, do not add extra copies of
            it, and do not omit it.
        """.trimIndent() + "\n\n" + overlayGeometryRules + "\n\n" +
        (if (symmetryPart.isNotEmpty()) "$symmetryPart\n\n" else "") +
        (if (anatomicalScaleRule.isNotEmpty()) "$anatomicalScaleRule\n\n" else "") +
        (if (craftsmanshipPart.isNotEmpty()) "$craftsmanshipPart\n\n" else "") +
        (if (sizePart.isNotEmpty()) "$sizePart\n\n" else "") +
        (if (scaleCalibrationPart.isNotEmpty()) "$scaleCalibrationPart\n\n" else "") +
        """
            CRITICAL MANDATE — ABSOLUTE IDENTITY & FACIAL LIKENESS PRESERVATION:
            The person in the generated image MUST be unmistakably and recognizably the
            EXACT same customer from image 1. You MUST preserve their exact facial features,
            bone structure, eye shape and color, eyebrows, nose shape, mouth and lip shape,
            jawline, chin, skin tone, complexion, age, face shape, and natural likeness.
            Do NOT alter their facial identity, do NOT swap their face, do NOT beautify or
            airbrush them into a different or generic AI model, and do NOT change their
            ethnicity or distinctive characteristics. The customer must look at the result
            and immediately see themselves.

            Treat image 1 as a locked base photograph. Keep its exact camera viewpoint,
            composition, body geometry, pose, expression, hairstyle, clothing/outfit,
            background, and natural appearance unchanged. The only permitted change is
            the addition of the exact jewellery piece from image 2.
            Do not add, remove, or restyle any clothing, accessories, or makeup.

            $styleRule

            $poseGuidance

            Preserve image 1's exact framing, crop, viewpoint, and dimensions. Do not
            synthesize a closer camera view or a different composition. The jewellery
            must be sharp only to the degree permitted by the source image's focus,
            resolution, and depth of field.
        """.trimIndent() + "\n\n" +
        (if (faceCropPart.isNotEmpty()) "$faceCropPart\n\n" else "") +
        """
            Match lighting, skin reflections, and shadows realistically.
            ═══════════════════════════════════════════════════════════
            FINAL VERIFICATION CHECKLIST (MANDATORY PASS):
            - JEWELLERY DESIGN: 100% pixel-identical to Image 2. ZERO design modifications, ZERO added stones, ZERO extra tiers/features even if scaled larger.
            - CUSTOMER IDENTITY: 100% identical to Image 1 (exact same face, natural skin, authentic likeness).
            - COMPOSITING QUALITY: Seamless realistic physical fit, accurate optical scale, and lighting matched to image 1.
            ═══════════════════════════════════════════════════════════
            """.trimIndent()
    }

    /**
     * Geometry instruction applied to every ornament try-on.
     * Requires the model to identify the customer's real pose and anatomy first,
     * then adapt the ornament with rigid transformations rather than redesigning it.
     */
    private fun buildPoseAwarePlacementInstruction(): String {
        // Shared unchanged by both compositing builders. It follows the main placement text so the
        // generic geometry rules come before any category-specific sizing.
        return """
            🔴 STRICT POSE-LOCKED ORNAMENT PLACEMENT PROTOCOL:
            1. First inspect image 1 and infer the visible anatomical anchor, local body-part axis,
               surface plane, depth order, and camera perspective. Use the customer's ACTUAL pose;
               never move, rotate, mirror, straighten, or regenerate any body part to ease placement.
            2. Treat the jewellery as one rigid physical asset. Fit it with translation, UNIFORM
               scale, in-plane rotation, and perspective foreshortening to match that local surface.
               Never use non-uniform stretching, design warping, or mirroring. A flexible chain may
               follow the body contour, but every link, stone, motif, and relative spacing stays intact.
            3. Put the attachment/contact point exactly on its anatomical anchor. Match the body's
               pose angle and depth so the piece is tangent to the skin or clothing where it touches;
               it must not float, sink into the body, cut through anatomy, or sit on the wrong side.
            4. Preserve real depth ordering. Hair, fingers, ears, clothing, or body regions that are
               in front of the jewellery in image 1 must remain in front of it; only the physically
               visible portion of the ornament may be shown. Do not erase an occluder or invent a
               hidden landmark. If an anchor is partly hidden, infer it from adjacent visible anatomy
               and keep the hidden part of the ornament hidden.
            5. Add only the minimal contact shadow, metal reflection, and skin/clothing occlusion
               needed to match image 1's existing light direction and softness. Do not relight or
               retouch the customer or background.
            6. Before output, verify: correct anchor, correct side, pose-matched angle, realistic
               perspective and scale, continuous physical contact, correct foreground occlusion,
               no floating, no clipping, no duplicate, and no change outside the jewellery region.
        """.trimIndent()
    }

    /**
     * Size directive for a shop-owner percentage adjustment; empty when no adjustment is requested.
     */
    private fun buildSizeAdjustmentInstruction(sizeAdjustmentPercent: Int): String {
        // Zero maps to an empty string, which both callers use as the signal to leave the section
        // out. The value is not range-checked here, so whatever the caller passes is printed as
        // given.
        if (sizeAdjustmentPercent == 0) return ""
        // The sign picks the wording: a negative value asks for an optical zoom-out, a positive
        // one for a magnification with explicit bans on added stones, tiers and motifs.
        return if (sizeAdjustmentPercent < 0) {
            // The minus sign is removed for display, so -15 prints as "(-15% DELICATE/SMALLER)"
            // and "exactly 15% SMALLER". A positive 20 prints as "+20%" through the literal plus
            // sign in the else branch.
            val absPercent = -sizeAdjustmentPercent
            """
            🚨 MANDATORY SIZE ADJUSTMENT DIRECTIVE (-$absPercent% DELICATE/SMALLER):
            The shop owner has requested to render this jewellery piece exactly $absPercent% SMALLER than default.
            ═══════════════════════════════════════════════════════════
            🔴 STRICT INVARIANCE RULE — PURE OPTICAL DOWNSCALE ONLY (ZERO DESIGN CHANGE):
            ═══════════════════════════════════════════════════════════
            1. Treat the ornament in Image 2 as a fixed, immutable physical object being viewed from slightly further away (pure optical zoom-out).
            2. Do NOT remove or alter any authentic features, engravings, or motifs.
            3. The gemstone count, tier count, chain pattern, and geometry MUST remain 100% IDENTICAL to Image 2.
            """.trimIndent()
        } else {
            """
            🚨 MANDATORY SIZE ADJUSTMENT DIRECTIVE (+$sizeAdjustmentPercent% LARGER/BROADER):
            The shop owner has requested to render this jewellery piece exactly $sizeAdjustmentPercent% LARGER across the body.
            ═══════════════════════════════════════════════════════════
            🔴 STRICT INVARIANCE RULE — PURE OPTICAL MAGNIFICATION ONLY (ZERO EXTRA FEATURES):
            ═══════════════════════════════════════════════════════════
            1. Treat the ornament in Image 2 as a fixed, immutable physical object being magnified through an optical lens (pure optical zoom-in).
            2. ZERO EXTRA FEATURES: You are STRICTLY FORBIDDEN from inventing or adding extra gemstones, additional rows/tiers, new floral motifs, extra hanging beads, or decorative flourishes to fill space.
            3. EXACT 1:1 GEOMETRIC CORRESPONDENCE:
               - If Image 2 has 5 stones, the scaled piece MUST have EXACTLY 5 larger stones (NEVER 6, 7, or 8).
               - If Image 2 has 7 floral petals, the scaled piece MUST have EXACTLY 7 petals.
               - If Image 2 has 2 tiers of chains, it MUST remain EXACTLY 2 tiers (never add a 3rd tier).
            4. SCALE THE EXISTING ELEMENTS LARGER in uniform proportion. DO NOT ALTER THE DESIGN OR INVENT DETAILS UNDER ANY CIRCUMSTANCES.
            """.trimIndent()
        }
    }

    /**
     * Merges the benchmark dimensions for the type and weight, an optional weight line and the
     * craftsmanship text into one bulleted block. The dimensions bullet is always present, so the
     * result is never empty, even with a null weight and an empty craftsmanship instruction. The
     * multi-item builder calls this once per item and adds a label in front.
     */
    private fun buildCraftsmanshipAndWeightInstruction(
        ornamentType: OrnamentType,
        craftsmanshipType: CraftsmanshipType,
        weightGrams: Float?
    ): String {
        // The weight is passed to the lookup as given, null included. The four fields of the
        // returned spec are printed verbatim into the dimensions line.
        val spec = JewelleryDimensionalBenchmark.lookup(ornamentType, weightGrams)
        val dimensionsPart = "Physical Dimension Benchmark (size.md standard): width ~${spec.arcLengthRangeMm}, height/drop ~${spec.pendulumDepthMm}, drape: ${spec.lengthOptions} (${spec.wearingProportionRule})."

        // A null, zero or negative weight produces no weight line. A positive value is shown with
        // one decimal, so 12.345 becomes "~12.3 grams".
        val weightPart = if (weightGrams != null && weightGrams > 0f) {
            "Physical Weight Context: ~${"%.1f".format(weightGrams)} grams."
        } else {
            ""
        }

        // Used verbatim. An empty instruction, as the takeIf below checks, is dropped from the
        // bullets.
        val craftsmanshipPart = craftsmanshipType.promptInstruction

        // takeIf turns the empty parts into null so that listOfNotNull removes them. The "\n- "
        // separator, together with the "- " prefix in the template, gives one bullet per remaining
        // part. With dimensions and weight but no craftsmanship text, that is two bullets.
        val combinedInstructions = listOfNotNull(
            dimensionsPart,
            weightPart.takeIf { it.isNotEmpty() },
            craftsmanshipPart.takeIf { it.isNotEmpty() }
        ).joinToString("\n- ")

        // The heading sits above the bullets and the mandate below them, reminding the model that
        // these physical figures guide scale only and must not change the design from Image 2.
        return """
            PHYSICAL SIZE BENCHMARK & CRAFTSMANSHIP DENSITY:
            - $combinedInstructions
            MANDATE: Ground the rendered scale and proportions in these physical dimensions and craftsmanship density without altering the ornament's original design from Image 2.
        """.trimIndent()
    }

    /**
     * Per-part ANATOMICAL SCALE GUIDE — concise category-specific sizing and fit rules for the compositing image model.
     */
    private fun buildAnatomicalScaleInstruction(ornamentType: OrnamentType): String = when (ornamentType) {
        // ── Neck & Necklaces ──────────────────────────────────────────────────────
        OrnamentType.CHOKE_SET -> """
            CRITICAL ANATOMICAL SCALE & FIT GUIDELINE (CHOKE SET / CHOKER SET):
            Wrap the gold choker snugly around the lower neck base matching the exact anatomical width of the customer's neck.
            Anchor the matching gold earrings/jhumkis firmly to the earlobe piercing points on both ears, hanging naturally along the jawline.
        """.trimIndent()
        // This when has no else branch, so it must stay exhaustive: adding an OrnamentType
        // constant stops compilation until it gets a branch here. Every branch returns non-empty
        // text, which is why the callers' emptiness checks always pass for this section.
        OrnamentType.HAAR_SET -> """
            CRITICAL ANATOMICAL SCALE & FIT GUIDELINE (BRIDAL HAAR SET / NECKLACE SET):
            Drape the main necklace naturally resting along the collarbone curve and suprasternal notch.
            Anchor the matching earrings/jhumkas to the earlobes on both ears in perfect aesthetic and dimensional balance.
        """.trimIndent()
        OrnamentType.GULBANDH -> """
            CRITICAL ANATOMICAL SCALE & FIT GUIDELINE (GULBANDH):
            Fit the traditional gulbandh collar high against the neck skin, conforming smoothly to the natural neck curvature.
        """.trimIndent()
        // Several related types share one text through a comma-separated branch, so changing a
        // shared text affects every type listed in that branch.
        OrnamentType.HAAR_KANTHI, OrnamentType.NECKLACE -> """
            CRITICAL ANATOMICAL SCALE & FIT GUIDELINE (HAAR / KANTHI / NECKLACE):
            Calibrate the necklace size strictly to the customer's anatomical neck and collarbone proportions,
            resting naturally at the suprasternal notch (collarbone curve).
        """.trimIndent()
        OrnamentType.CHAMPAKALI -> """
            CRITICAL ANATOMICAL SCALE & FIT GUIDELINE (CHAMPAKALI HAAR):
            Drape the floral/petal drops radiating symmetrically outward over the clavicle and upper chest.
        """.trimIndent()
        OrnamentType.RANI_HAAR -> """
            CRITICAL ANATOMICAL SCALE & FIT GUIDELINE (RANI HAAR / SITA HAAR):
            Cascade the elongated royal necklace from the neck drape down across the torso to the midriff/lower sternum in true royal proportions.
        """.trimIndent()
        OrnamentType.HANSULI -> """
            CRITICAL ANATOMICAL SCALE & FIT GUIDELINE (HANSULI / HASLI):
            Rest the solid rigid gold torque collar firmly and symmetrically across the collarbones at the base of the neck.
        """.trimIndent()
        // MANGALSUTRA_SET and MANGALSUTRA get the same fit text. Only MANGALSUTRA also gets the
        // centering rule from buildSymmetryInstruction.
        OrnamentType.MANGALSUTRA_SET, OrnamentType.MANGALSUTRA -> """
            CRITICAL ANATOMICAL SCALE & FIT GUIDELINE (MANGALSUTRA):
            Drape the mangalsutra chain naturally around the neckline with the black beads and gold links conforming
            to the clavicle contour, and the central auspicious tanmaniya pendant resting symmetrically over the upper chest.
        """.trimIndent()
        // The drape length written here is a fixed figure in the text. It does not change with the
        // weight or with the benchmark lookup used in the craftsmanship section.
        OrnamentType.PENDANT_SET, OrnamentType.PENDANT, OrnamentType.CHAIN -> """
            CRITICAL ANATOMICAL SCALE & FIT GUIDELINE (PENDANT & CHAIN):
            Scale the delicate chain to a standard 16-18 inch drape around the neck, placing the central pendant
            precisely in the hollow of the neck/clavicle center in true-to-life proportion.
        """.trimIndent()
        // ── Ears ──────────────────────────────────────────────────────────────────
        OrnamentType.JHUMKI, OrnamentType.CHANDBALI,
        OrnamentType.BOONDE_TOPS, OrnamentType.BALI_KUNDAL,
        OrnamentType.SUI_DHAGA, OrnamentType.EARRINGS -> """
            CRITICAL ANATOMICAL SCALE & FIT GUIDELINE (EARRINGS / JHUMKI / CHANDBALI):
            Anchor each earring directly to the customer's lower earlobe piercing point. Scale the earrings
            proportionately to the customer's face height: small studs/tops should stay within the earlobe boundaries;
            jhumkas, baalis, and chandbalis should suspend with realistic weight and drop hanging naturally beside the jawline.
        """.trimIndent()
        // ── Head ──────────────────────────────────────────────────────────────────
        OrnamentType.MAANG_TIKKA, OrnamentType.MATHA_PATTI, OrnamentType.JHOOMAR_PASSA -> """
            CRITICAL ANATOMICAL SCALE & FIT GUIDELINE (HEAD JEWELLERY / MAANG TIKKA / MATHA PATTI):
            Anchor the central tikka precisely at the glabella point between the eyebrows at the center of the forehead.
            Matha patti side bands must trace the natural hairline symmetrically without floating above the hair.
            Passa/jhoomar must pin securely to the left temple hair.
        """.trimIndent()
        // ── Nose ──────────────────────────────────────────────────────────────────
        OrnamentType.NATH_NATHNI, OrnamentType.LAUNG_KEEL, OrnamentType.NOSE_PIN -> """
            CRITICAL ANATOMICAL SCALE & FIT GUIDELINE (NATH / NOSE PIN):
            Anchor the nose pin/nath firmly at the natural alar crease of the nostril. Any bridal nath hoop or chain
            must curve naturally across the cheek toward the ear without distorting the facial profile.
        """.trimIndent()
        // ── Arms, Wrists & Hands ──────────────────────────────────────────────────
        OrnamentType.HATHPHOOL -> """
            CRITICAL ANATOMICAL SCALE & FIT GUIDELINE (HATHPHOOL):
            Fasten the bracelet around the wrist with delicate gold connector chains extending across the dorsal aspect of the hand to the finger rings.
        """.trimIndent()
        // Four wrist types share one text, including the wrist-size range given in the string.
        OrnamentType.SONE_KA_KADA, OrnamentType.CHOODI_PATLA, OrnamentType.BANGLE, OrnamentType.BRACELET -> """
            CRITICAL ANATOMICAL SCALE & FIT GUIDELINE (KADA / BANGLES / BRACELET):
            Fit around the wrist so the inner diameter matches the customer's wrist width (Indian size 2.4–2.8),
            resting naturally against the distal forearm without floating or clipping.
        """.trimIndent()
        OrnamentType.ANGOOTHI, OrnamentType.RING -> """
            CRITICAL ANATOMICAL SCALE & FIT GUIDELINE (RING / ANGOOTHI):
            Fit the ring snugly around the base of the finger (proximal phalanx), matching the exact finger thickness.
        """.trimIndent()
        OrnamentType.BAJUBAND -> """
            CRITICAL ANATOMICAL SCALE & FIT GUIDELINE (BAJUBAND):
            Fit the gold bajuband snugly around the upper arm (bicep) above the elbow.
        """.trimIndent()
        // ── Waist / Kardhani ──────────────────────────────────────────────────────
        OrnamentType.KARDHANI -> """
            CRITICAL ANATOMICAL SCALE & FIT GUIDELINE (KARDHANI / KAMARBANDH):
            Drape the gold kardhani gracefully along the natural waistline contour over the attire.
        """.trimIndent()
        // OTHER gets generic sizing guidance, because its body part comes only from the shop
        // owner's free text.
        OrnamentType.OTHER -> """
            CRITICAL ANATOMICAL SCALE & FIT GUIDELINE:
            Scale the ornament realistically to fit the anatomical dimensions of the designated body part with
            natural contact and true-to-life physical proportions.
        """.trimIndent()
    }

    /**
     * Turns a calibrated mm-per-pixel scale into an explicit physical-size instruction. Only
     * face-adjacent ornaments with a valid calibration get one; everything else returns empty.
     */
    private fun buildScaleInstruction(
        ornamentType: OrnamentType,
        scaleCalibration: ScaleCalibration?
    ): String {
        // Types that are not face-adjacent ignore any calibration they are given.
        if (!ornamentType.isFaceAdjacent || scaleCalibration == null) return ""
        // The destructuring binds by component position, so it depends on ScaleCalibration
        // declaring mm per pixel first, then target width, then target height in mm. Reordering
        // those properties would silently swap the values.
        val (mmPerPixel, targetWidthMm, targetHeightMm) = scaleCalibration
        // Any zero or negative input leaves the instruction out. This check also prevents the
        // division by zero below.
        if (mmPerPixel <= 0f || targetWidthMm <= 0f || targetHeightMm <= 0f) return ""

        // The millimetre size divided by millimetres per pixel gives pixels. For example, 20 mm at
        // 0.25 mm/px is 80 px, and a 30 mm height gives 120 px.
        val targetWidthPx = (targetWidthMm / mmPerPixel).roundToInt()
        val targetHeightPx = (targetHeightMm / mmPerPixel).roundToInt()
        // A small piece at a coarse scale can round to zero. For example, 0.1 mm at 0.5 mm/px is
        // 0.2, which rounds to 0, and the instruction is then dropped.
        if (targetWidthPx <= 0 || targetHeightPx <= 0) return ""

        // The scale gets three decimals and the sizes one, so 0.25, 20 and 30 print as "0.250",
        // "20.0" and "30.0". String.format uses the JVM default locale.
        val formattedMmPerPixel = "%.3f".format(mmPerPixel)
        val formattedTargetWidth = "%.1f".format(targetWidthMm)
        val formattedTargetHeight = "%.1f".format(targetHeightMm)
        // This single paragraph is the last optional section of the single-item prompt. The
        // multi-item prompt never calls this builder, so it has no calibration section.
        return "This piece's true physical size is exactly ${formattedTargetWidth}mm × " +
            "${formattedTargetHeight}mm — measured directly from the product photo, not " +
            "estimated. In the customer's own photo, the calibrated real-world scale is " +
            "${formattedMmPerPixel}mm per pixel, meaning the piece should span approximately " +
            "${targetWidthPx}×${targetHeightPx} pixels once correctly sized in the final " +
            "composited image. Render the jewellery at exactly this real physical scale " +
            "relative to the customer's body — not larger or smaller than this measurement " +
            "indicates."
    }

    /**
     * Composition guard, returned only for face-adjacent ornaments
     * (see [OrnamentType.isFaceAdjacent]); empty otherwise.
     */
    private fun buildFaceCropGuard(isFaceAdjacent: Boolean): String {
        // Returns text for a face-adjacent piece alone (single item) or for any face-adjacent item
        // in a set (multi item). Otherwise it returns an empty string.
        if (!isFaceAdjacent) return ""
        return "Whatever crop is used, the customer's whole face — as much of it as is " +
            "turned toward the camera in this pose — must remain fully within the frame. " +
            "Do not let the crop's edge cut through an eye, the nose, the mouth, or the chin, " +
            "under any circumstances; a photo that slices through the middle of someone's face " +
            "reads as damaged or broken, not as tight, stylish framing. If the frame needs to " +
            "be tighter, crop into the hair, forehead, shoulders, or background instead — never " +
            "through the face itself."
    }

    /**
     * Symmetry instruction for ornaments worn as a single centered item (NECKLACE, MANGALSUTRA,
     * PENDANT) or a matched pair (EARRINGS); everything else returns empty.
     */
    private fun buildSymmetryInstruction(ornamentType: OrnamentType): String {
        // Only four types get a symmetry rule; other neck types such as HAAR_KANTHI or HANSULI get
        // none. multiItemCompositingPrompt repeats these rules inline, with each item's label
        // quoted, and does not call this method.
        return when (ornamentType) {
            OrnamentType.NECKLACE, OrnamentType.MANGALSUTRA, OrnamentType.PENDANT ->
                "The piece must hang centered and symmetrically on the neckline, " +
                    "balanced evenly between the left and right sides — not tilted, shifted " +
                    "toward one shoulder, or twisted."
            OrnamentType.EARRINGS ->
                "Both earrings must be identical to each other — the same design, size, " +
                    "gemstone placement, and metal finish on the left and right — worn " +
                    "as a mirrored, symmetric pair at the same height and angle on both " +
                    "ears. Do not render the two earrings as different pieces from each " +
                    "other."
            else -> ""
        }
    }

    /**
     * Both variants keep the customer's presentation and forbid changes to pose, expression,
     * clothing, camera and background. The modern flag only names a contemporary presentation to
     * keep.
     */
    private fun buildStyleInstruction(modernStyle: Boolean): String {
        return if (modernStyle) {
            "Style direction: retain the customer's existing modern/contemporary presentation without changing their pose, expression, clothing, camera, or background."
        } else {
            "Style direction: retain the customer's existing presentation exactly; do not change their pose, expression, clothing, camera, or background."
        }
    }

    /**
     * Prompt for compositing several jewellery pieces onto image 1 in a single pass: image 1 is
     * the customer, images 2 onward are the piece references, and one composited result comes out.
     */
    fun multiItemCompositingPrompt(
        items: List<MultiItemInput>,
        modernStyle: Boolean = false
    ): String {
        // Built once and shared by all items, since neither depends on the ornament.
        val styleRule = buildStyleInstruction(modernStyle)
        val overlayGeometryRules = buildPoseAwarePlacementInstruction()

        // The local class stores the resolved text for each item so that later passes can reach it
        // by the same index as items. This keeps the image lines, the craftsmanship labels and the
        // size labels aligned.
        data class Resolved(val ornamentType: OrnamentType, val placement: String, val categoryLabel: String, val bodyPartLabel: String)
        // Uses the same placement and label rules as the single-item prompt, applied to each item
        // separately.
        val resolved = items.map { item ->
            val placement = if (item.ornamentType == OrnamentType.OTHER) {
                item.customPlacementText?.takeIf { it.isNotBlank() } ?: "naturally, on the appropriate body part"
            } else {
                item.ornamentType.placementInstruction
            }
            val categoryLabel = if (item.ornamentType == OrnamentType.OTHER) {
                item.customPlacementText?.takeIf { it.isNotBlank() } ?: "the selected jewellery item"
            } else {
                item.ornamentType.name.lowercase().replace('_', ' ')
            }
            // Falls back to the category label when the type has no bodyPartLabel, so an OTHER
            // item reports its custom text as its body part.
            val bodyPartLabel = item.ornamentType.bodyPartLabel ?: categoryLabel
            Resolved(item.ornamentType, placement, categoryLabel, bodyPartLabel)
        }

        // Produces one sentence per symmetric item, in list order, and joins them with spaces into
        // one paragraph. Two necklaces give two sentences, each quoting its own label. With no
        // symmetric items the result is empty and the section is skipped.
        val perItemSymmetry = resolved.mapNotNull { r ->
            when (r.ornamentType) {
                OrnamentType.NECKLACE, OrnamentType.MANGALSUTRA, OrnamentType.PENDANT ->
                    "The \"${r.categoryLabel}\" must hang centered and symmetrically on the neckline, " +
                        "balanced evenly between the left and right sides — not tilted, shifted " +
                        "toward one shoulder, or twisted."
                OrnamentType.EARRINGS ->
                    "Both earrings (\"${r.categoryLabel}\") must be identical to each other — same design, " +
                        "size, gemstone placement, and metal finish on the left and right — worn " +
                        "as a mirrored, symmetric pair at the same height and angle on both ears."
                else -> null
            }
        }.joinToString(" ")

        // Numbering starts at 2 because image 1 is the customer. items[0] becomes "Image 2" and
        // items[2] becomes "Image 4", so the order of the list decides which reference the model
        // reads as which piece.
        val imageLines = items.mapIndexed { index, _ ->
            val imageNumber = index + 2
            // Each reference may itself show several pieces, so the model must use only
            // the one selected for that image.
            val resolvedItem = resolved[index]
            "Image $imageNumber: a real product photo of the exact \"${resolvedItem.categoryLabel}\" being sold — " +
                "this is not a style reference or inspiration, it is the literal item the customer " +
                "is considering purchasing, worn ${resolvedItem.placement}. This reference photo may itself show " +
                "more than one piece of jewellery in the same shot — for example a matching set photo " +
                "with a necklace and earrings together. Use ONLY the \"${resolvedItem.categoryLabel}\" from this image, and " +
                "completely ignore any other jewellery item visible within this same reference photo."
        }.joinToString("\n\n")
        // Two items give a string such as the "necklace" followed by its placement, then "; ",
        // then the "earrings" followed by theirs. This string is placed in the compositing
        // sentence of the mandates block.
        val placementSummary = resolved.joinToString("; ") { "the \"${it.categoryLabel}\" ${it.placement}" }
        // distinct keeps the first occurrence of each label, so two items with the same body-part
        // label list that part only once.
        val bodyPartSummary = resolved.map { it.bodyPartLabel }.distinct().joinToString(", ")

        // The last reference number is items.size + 1, so three items give "images 2-4". The same
        // range is repeated in the identity block.
        val introPrompt = """
            Take the exact jewellery pieces shown in images 2-${items.size + 1} and place them onto the customer shown in image 1, so the customer appears to be wearing all of them together as one matching set. This is a photorealistic virtual try-on for a retail customer deciding whether to buy this specific set of real products — not a style illustration.

            Image 1: the customer.
        """.trimIndent()

        // This block is shared by all pieces, and only $placementSummary varies. It also forbids
        // adding any jewellery beyond the pieces listed.
        val mandatesPrompt = """
            🔴 CRITICAL MANDATE — EXACT JEWELLERY DESIGN FIDELITY & ZERO EXTRA FEATURES:
            Reproduce every piece with complete, uncompromising visual fidelity to its own reference
            photo: the exact same metal color and finish (gold, rose gold, silver, platinum), the identical
            gemstone types, colors, cut, facets, setting, and exact count, the same chain or band width
            and link pattern, the same overall shape, geometry, and dimensions, and every visible filigree,
            carving, or engraving for each piece. Do NOT invent a different design for any of them, do NOT
            add or remove stones, do NOT add extra tiers, motifs, or embellishments when adjusting size,
            do NOT simplify, generalize, embellish, or stylize any of them, and do NOT substitute a
            different-looking piece for any of them even if it belongs to the same jewellery category.
            Every piece must be a 1:1 pixel-accurate replica of its reference image with ZERO design distortion.

            Composite all pieces to appear worn simultaneously in a single natural
            look: $placementSummary. Each piece must be correctly scaled, angled, and
            following the natural curve and perspective of its own body part, not
            pasted on flat. Do not omit any of the pieces, do not add extra copies of
            any of them, and do not add any jewellery beyond the exact pieces listed
            above.
        """.trimIndent()

        // Unlike the single-item prompt, this block lists the visible body parts and asks for each
        // ornament to be adapted independently. No per-type pose hint is added.
        val identityAndStylePrompt = """
            CRITICAL MANDATE — ABSOLUTE IDENTITY & FACIAL LIKENESS PRESERVATION:
            The person in the generated image MUST be unmistakably and recognizably the
            EXACT same customer from image 1. You MUST preserve their exact facial features,
            bone structure, eye shape and color, eyebrows, nose shape, mouth and lip shape,
            jawline, chin, skin tone, complexion, age, face shape, and natural likeness.
            Do NOT alter their facial identity, do NOT swap their face, do NOT beautify or
            airbrush them into a different or generic AI model, and do NOT change their
            ethnicity or distinctive characteristics. The customer must look at the result
            and immediately see themselves.

            Treat image 1 as a locked base photograph. Keep its exact camera viewpoint,
            composition, body geometry, pose, expression, hairstyle, clothing/outfit,
            background, and natural appearance unchanged. The only permitted changes are
            the additions of these exact jewellery pieces from images 2-${items.size + 1}.
            Do not add, remove, or restyle any clothing, accessories, or makeup.

            $styleRule

            Use only body parts already visible in image 1: $bodyPartSummary. Do not move
            the customer to expose a hidden area. Adapt every ornament independently to
            the photographed pose and preserve physically correct occlusion where an
            anchor or part of a piece is hidden.

            Preserve image 1's exact framing, crop, viewpoint, and dimensions. Do not
            synthesize a closer camera view or a different composition.
        """.trimIndent()

        // Deduplicated by type, so two items of the same type share one guideline. The order
        // follows each type's first appearance, and since every type yields text, this block is
        // non-empty whenever items is non-empty.
        val anatomicalScaleBlock = items.map { it.ornamentType }.distinct()
            .map { buildAnatomicalScaleInstruction(it) }.joinToString("\n\n")
        // mapIndexedNotNull keeps the index in step with resolved, so each block is labelled with
        // its own item. Because the builder always returns text, every item gets a labelled block.
        val craftsmanshipAndWeightParts = items.mapIndexedNotNull { index, item ->
            val instruction = buildCraftsmanshipAndWeightInstruction(item.ornamentType, item.craftsmanshipType, item.weightGrams)
            if (instruction.isNotEmpty()) {
                // Labels are the categoryLabel that the image lines use, so an OTHER item is
                // tagged with the shop owner's custom placement text.
                val itemLabel = resolved[index].categoryLabel
                "For \"$itemLabel\": $instruction"
            } else null
        }.joinToString("\n\n")
        // Only items with a nonzero percentage appear, each labelled, so different items can be
        // scaled in different directions in the same prompt.
        val sizeAdjustmentParts = items.mapIndexedNotNull { index, item ->
            val instruction = buildSizeAdjustmentInstruction(item.sizeAdjustmentPercent)
            if (instruction.isNotEmpty()) {
                val itemLabel = resolved[index].categoryLabel
                "For \"$itemLabel\": $instruction"
            } else null
        }.joinToString("\n\n")
        // One face-adjacent item is enough to add a single crop guard for the whole composite.
        val faceAdjacentItems = resolved.filter { it.ornamentType.isFaceAdjacent }.map { it.ornamentType }
        val anyFaceAdjacent = faceAdjacentItems.isNotEmpty()
        val faceCropPart = buildFaceCropGuard(anyFaceAdjacent)

        // The order differs from the single-item prompt: the image lines and design mandates come
        // before the geometry rules, and the identity and style block follows the size sections.
        // No calibration section or pose hint appears. Each optional section adds its blank line
        // only when it is non-empty.
        return introPrompt + "\n\n" + imageLines + "\n\n" + mandatesPrompt + "\n\n" + overlayGeometryRules + "\n\n" +
            (if (perItemSymmetry.isNotEmpty()) "$perItemSymmetry\n\n" else "") +
            (if (anatomicalScaleBlock.isNotEmpty()) "$anatomicalScaleBlock\n\n" else "") +
            (if (craftsmanshipAndWeightParts.isNotEmpty()) "$craftsmanshipAndWeightParts\n\n" else "") +
            (if (sizeAdjustmentParts.isNotEmpty()) "$sizeAdjustmentParts\n\n" else "") +
            identityAndStylePrompt + "\n\n" +
            (if (faceCropPart.isNotEmpty()) "$faceCropPart\n\n" else "") +
            "Match lighting, skin reflections, and shadows realistically.\n" +
            "FINAL CHECKLIST:\n" +
            "- Jewellery designs: 100% identical to their reference images (no design changes, no stone modifications).\n" +
            "- Person identity: 100% identical to image 1 (same face, same person, same expression).\n" +
            "- Ornament lighting and shadows match image 1 without relighting the customer."
    }

    /**
     * Hindi marketing tagline prompt (text-only).
     */
    fun taglinePrompt(ornamentType: OrnamentType? = null): String {
        // Without a type, the context is empty and the first sentence ends right after the word
        // limit. With a type, its hindiLabel names the category.
        val categoryContext = if (ornamentType != null) {
            "for a ${ornamentType.hindiLabel}"
        } else {
            ""
        }
        // Text-only prompt: the sample taglines and the phrase to avoid are passed to the model
        // exactly as written, as style examples and a ban list.
        return """
            Generate ONE unique, sophisticated Hindi marketing tagline (maximum 8 words) $categoryContext.
            TONE & STYLE: Premium luxury. Professional sophistication. Elevates customer prestige.
            Language should sound refined, exclusive, upscale - like luxury jewelry marketing.
            Target affluent, status-conscious customers who value elegance and exclusivity.

            The tagline celebrates both the jewelry's premium quality AND the customer's refined taste.
            Each tagline MUST be completely different - never repeat previous messages.

            PROFESSIONAL LUXURY EXAMPLES (vary the emotional angle):
            - Sophistication & Refinement: "परिष्कृत रुचि की पहचान है यह"
            - Exclusive Prestige: "विशिष्टता की प्रतीक, आपकी शान में"
            - Premium Quality: "उत्कृष्ट कारीगरी, आपकी योग्यता के साथ"
            - Timeless Elegance: "कालजयी सौंदर्य, आपके व्यक्तित्व का प्रतिबिंब"
            - Luxury Statement: "प्रतिष्ठा का प्रतीक, आपके सौंदर्य को महिमामंडित"
            - Exclusive Heritage: "पारंपरिक उत्कृष्टता, आधुनिक दृष्टि में"
            - Premium Elegance: "परिष्कार और शिल्पकला की संधि"
            - Distinguished Class: "आपके उच्च मानदंड को प्रतिफलित करता है"
            - Luxury Investment: "सौंदर्य का निवेश, स्थायी परिणाम"
            - Prestige & Grace: "गरिमा और शालीनता, एक साथ"
            - Refined Taste: "आपकी परिष्कृत पसंद की साक्ष्य"
            - Exclusive Adornment: "सत्ता और सौंदर्य का अनूठा मेल"
            - Premium Craftsmanship: "हीरे की तरह दुर्लभ, आपके लिए विशेष"
            - Status Symbol: "आपकी पहचान को नई ऊंचाई देता है"
            - Luxury & Heritage: "वंश की परंपरा, आधुनिक सौंदर्य"

            IMPORTANT GUIDELINES:
            ✓ Sound upscale, refined, sophisticated
            ✓ Emphasize quality, exclusivity, prestige
            ✓ Appeal to customer's refined taste
            ✓ Suggest luxury status and elegance
            ✓ Use formal Hindi suitable for premium jewelry
            ✓ Never casual - always professional
            ✓ Celebrate customer's elevated status
            ✗ Avoid: Overly casual language
            ✗ Avoid: Repetitive generic phrases
            ✗ Never repeat: "आप पर यह बेहद खूबसूरत लग रहा है"

            Tone: Sophisticated, exclusive, prestigious, celebratory. Perfect for premium jewelry.
            Target: Affluent, discerning customers who appreciate fine jewelry and luxury.
            CRITICAL: Generate something COMPLETELY DIFFERENT every time. Show prestige and professionalism.
        """.trimIndent()
    }

    /**
     * Final quality gate for the composited image: checks the generated result against the
     * customer photo and the ornament reference(s) and asks for a one-line MATCH or MISMATCH verdict.
     */
    fun designVerificationPrompt(referenceCount: Int = 1): String {
        // A count of 1 gives "Image 2" and a count of 3 gives "Images 2-4". The generated result
        // is numbered right after the last reference.
        val referenceLabel = if (referenceCount == 1) "Image 2" else "Images 2-${1 + referenceCount}"
        // The result follows the references, so 1 reference puts it at "Image 3" and 3 references
        // put it at "Image 5". The images must be supplied in that order.
        val resultImageLabel = "Image ${2 + referenceCount}"
        // Asks for exactly one line: "MATCH", or "MISMATCH:" followed by one of CUSTOMER, PRODUCT
        // or PLACEMENT and a short phrase. A reply can therefore be classified by its prefix, and
        // when a detail cannot be confirmed the model is told to reject.
        return """
        You are the strict final quality gate for a retail virtual jewellery try-on.
        Image 1 is the original customer photograph. $referenceLabel contains the exact
        inventory ornament reference${if (referenceCount == 1) "" else "s"}. $resultImageLabel is the generated result.

        Reject the result if ANY check below fails:
        A. LOCKED CUSTOMER: $resultImageLabel keeps Image 1's same person, face, expression, body
           proportions, pose, hand/head/limb angles, clothing, background, framing, and camera
           viewpoint. Only the ornament region and its necessary contact shadow may change.
        B. EXACT PRODUCT: Each ornament in $resultImageLabel is the same physical inventory item as
           its matching reference: identical silhouette, metal color/finish, gemstone count,
           color/cut/placement, links, band/strand width, tier/drop count, motifs, engravings,
           centerpiece, and relative proportions. Perspective, uniform scale, and lighting may
           change; design, element count, and aspect proportions may not.
        C. PHYSICAL PLACEMENT: Every ornament is on the correct anatomical anchor and body side,
           with pose-matched rotation, perspective/foreshortening, realistic scale, continuous
           skin/clothing contact, and correct depth ordering. Hair, fingers, ears, clothing, and
           body parts that should be in front remain in front. Reject floating, clipping,
           sinking, wrong-side placement, mirroring, duplication, or an ornament crossing anatomy.

        Be conservative: visual plausibility is not enough. If a product detail or attachment
        point cannot be confirmed, reject it. If all A, B, and C pass, respond exactly:
        MATCH

        Otherwise respond exactly:
        MISMATCH: <CUSTOMER, PRODUCT, or PLACEMENT>: <one short phrase naming the failure>

        Respond with one line only.
        """.trimIndent()
    }
}
