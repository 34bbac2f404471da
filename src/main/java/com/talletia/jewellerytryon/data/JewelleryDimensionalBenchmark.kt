/*
 * Maps an ornament type and an optional weight in grams to a DimensionalSpec made of four
 * descriptive text fields of sizing guidance. A single lookup method switches on the type. Most
 * types return one fixed spec. Necklace, haar kanthi, choker set, haar set, pendant, mangalsutra,
 * jhumki and earrings instead step through weight thresholds, and a null weight always lands in
 * the lightest band. Four private builders hold the specs that the null-weight branch and the
 * light-weight branch share. No state is kept, so each call builds a new spec and calls may come
 * in any order.
 */
package com.talletia.jewellerytryon.data

/**
 * Static look-up table of dimensional specs keyed by [OrnamentType].
 *
 * The spec for some types also depends on the ornament's weight in grams.
 */
object JewelleryDimensionalBenchmark {

    /**
     * The when below is an expression with no else branch, so every OrnamentType constant needs
     * its own case here, and adding a constant will not compile until a branch is written.
     * weightGrams is read only by the weight-banded types; for every other type, any weight or
     * null gives the same result.
     */
    fun lookup(ornamentType: OrnamentType, weightGrams: Float?): DimensionalSpec {
        return when (ornamentType) {
            // ── Neck / necklace family ──────────────────────────────────────
            OrnamentType.NECKLACE,
            OrnamentType.HAAR_KANTHI -> when {
                // The null check comes first: it picks the short fit, and it lets the later
                // branches compare weightGrams as a non-null Float through smart casting.
                weightGrams == null -> necklaceShortFit()
                // Bounds use <=, so a boundary weight stays in the lighter band: exactly 20g gives
                // the short fit, while 20.1g moves to the medium spec. Zero and negative weights
                // also land here.
                weightGrams <= 20f -> necklaceShortFit()
                // Covers weights above 20g up to and including 45g, for example 30g. Anything
                // above 45g falls through to necklaceHeavyFit, and so does NaN, because both <=
                // comparisons are false for it.
                weightGrams <= 45f -> DimensionalSpec(
                    arcLengthRangeMm = "140mm–160mm arc",
                    pendulumDepthMm = "30mm–55mm drop",
                    lengthOptions = "16\"–18\" (400mm–450mm)",
                    wearingProportionRule = "gold necklace resting naturally on collarbone"
                )
                else -> necklaceHeavyFit()
            }

            // Choker sets have two bands split at 30g inclusive. For example 30g uses chokerFit,
            // while 35g gets the wider 130mm–145mm spec with the longer earring drop.
            OrnamentType.CHOKE_SET -> when {
                weightGrams == null -> chokerFit()
                weightGrams <= 30f -> chokerFit()
                else -> DimensionalSpec(
                    arcLengthRangeMm = "130mm–145mm arc",
                    pendulumDepthMm = "35mm–60mm choker band + 45mm–65mm jhumki drop",
                    lengthOptions = "13\"–15\" choker fit",
                    wearingProportionRule = "gold choker on lower neck base with matching earrings"
                )
            }

            // Haar sets split at 45g: null or up to 45g reuses longHaarFit, so exactly 45g stays
            // in the light band and 46g gets the 150mm–175mm arc spec.
            OrnamentType.HAAR_SET -> when {
                weightGrams == null -> longHaarFit()
                weightGrams <= 45f -> longHaarFit()
                else -> DimensionalSpec(
                    arcLengthRangeMm = "150mm–175mm arc",
                    pendulumDepthMm = "50mm–75mm centerpiece drop + 50mm–70mm earrings",
                    lengthOptions = "16\"–20\" drape",
                    wearingProportionRule = "gold necklace resting on collarbone with matching earrings"
                )
            }

            // Gulbandh ignores weight entirely and always returns this one spec.
            OrnamentType.GULBANDH -> DimensionalSpec(
                arcLengthRangeMm = "120mm–135mm inner arc",
                pendulumDepthMm = "15mm–40mm band height",
                lengthOptions = "12\"–14\" high neck",
                wearingProportionRule = "gold gulbandh collar sitting against neck skin"
            )

            // ── Accessory necklace family ───────────────────────────────────
            OrnamentType.PENDANT -> when {
                // Here the null check and the bound share one condition. The || short-circuits, so
                // weightGrams <= 3f is only evaluated on a non-null value. A 3g pendant gets the
                // collarbone-hollow spec, and a 3.5g one gets the larger sternum spec.
                weightGrams == null || weightGrams <= 3f -> DimensionalSpec(
                    arcLengthRangeMm = "8mm–15mm",
                    pendulumDepthMm = "10mm–20mm",
                    lengthOptions = "16\" (400mm)",
                    wearingProportionRule = "gold pendant resting in collarbone hollow"
                )
                else -> DimensionalSpec(
                    arcLengthRangeMm = "18mm–35mm",
                    pendulumDepthMm = "22mm–45mm",
                    lengthOptions = "18\"–22\" (450mm–550mm)",
                    wearingProportionRule = "gold pendant resting on upper sternum"
                )
            }

            // Unlike a single pendant, a pendant set has no weight bands. The depth text also
            // carries the size of the matching earrings.
            OrnamentType.PENDANT_SET -> DimensionalSpec(
                arcLengthRangeMm = "15mm–35mm pendant width",
                pendulumDepthMm = "20mm–40mm pendant drop + 6mm–12mm matching earrings",
                lengthOptions = "16\"–18\" (400mm–450mm)",
                wearingProportionRule = "gold pendant centered on collarbone with matching earrings"
            )

            // Mangalsutra has three bands, like the necklace and haar kanthi branch: up to 6g is
            // light, above 6g up to 18g is medium, and above 18g is heavy.
            OrnamentType.MANGALSUTRA -> when {
                weightGrams == null || weightGrams <= 6f -> DimensionalSpec(
                    arcLengthRangeMm = "15mm–22mm",       // light mangalsutra
                    pendulumDepthMm = "8mm–12mm",
                    lengthOptions = "16\"–18\" (400mm–450mm)",
                    wearingProportionRule = "mangalsutra with centerpiece on upper chest"
                )
                // This branch is reached only for weights above 6g, so its band is above 6g up to
                // 18g. For example 10g yields the 25mm–38mm spec, and 18.5g moves on to the heavy
                // one.
                weightGrams <= 18f -> DimensionalSpec(
                    arcLengthRangeMm = "25mm–38mm",       // medium mangalsutra
                    pendulumDepthMm = "14mm–20mm",
                    lengthOptions = "18\"–22\" (450mm–550mm)",
                    wearingProportionRule = "mangalsutra with centerpiece on upper sternum"
                )
                else -> DimensionalSpec(
                    arcLengthRangeMm = "40mm–65mm",       // heavy mangalsutra
                    pendulumDepthMm = "25mm–40mm",
                    lengthOptions = "24\"–30\" (600mm–750mm)",
                    wearingProportionRule = "mangalsutra with centerpiece on mid-chest"
                )
            }

            // A single spec whatever the weight; its pendulumDepthMm text combines the pendant
            // drop and the matching tops.
            OrnamentType.MANGALSUTRA_SET -> DimensionalSpec(
                arcLengthRangeMm = "25mm–45mm tanmaniya width",
                pendulumDepthMm = "14mm–25mm pendant drop + 8mm–14mm matching tops",
                lengthOptions = "18\"–22\" (450mm–550mm)",
                wearingProportionRule = "gold & black bead mangalsutra with matching ear tops"
            )

            // For chains, arcLengthRangeMm holds a chain thickness and pendulumDepthMm holds a
            // phrase, not a measurement. Callers cannot assume these fields always hold an arc or
            // a depth.
            OrnamentType.CHAIN -> DimensionalSpec(
                arcLengthRangeMm = "1.5mm–5mm chain thickness",
                pendulumDepthMm = "continuous loop",
                lengthOptions = "16\"–24\" (400mm–600mm)",
                wearingProportionRule = "gold chain draped around the neck"
            )

            // Fixed spec; its arc and length text repeat the middle necklace band, with a shorter
            // drop.
            OrnamentType.CHAMPAKALI -> DimensionalSpec(
                arcLengthRangeMm = "140mm–160mm arc",
                pendulumDepthMm = "15mm–25mm drop",
                lengthOptions = "16\"–18\" (400mm–450mm)",
                wearingProportionRule = "gold champakali necklace across collarbone"
            )

            // The longest neck drape in this table: a 24"–30" length and a drop of up to 95mm.
            OrnamentType.RANI_HAAR -> DimensionalSpec(
                arcLengthRangeMm = "160mm–200mm arc",
                pendulumDepthMm = "55mm–95mm drop",
                lengthOptions = "24\"–30\" (600mm–750mm) long drape",
                wearingProportionRule = "long gold rani haar cascading from neck to upper abdomen"
            )

            // Here arcLengthRangeMm holds an inner diameter and pendulumDepthMm a thickness. Each
            // field's meaning varies by type, as the words after each range state.
            OrnamentType.HANSULI -> DimensionalSpec(
                arcLengthRangeMm = "115mm–135mm inner diameter",
                pendulumDepthMm = "8mm–18mm torque thickness",
                lengthOptions = "14\"–15\" rigid torque",
                wearingProportionRule = "gold hansuli torque collar resting over collarbones"
            )

            // ── Ear family ──────────────────────────────────────────────────
            OrnamentType.BALI_KUNDAL -> DimensionalSpec(
                arcLengthRangeMm = "12mm–35mm loop diameter",
                pendulumDepthMm = "1.5mm–4mm gauge",
                lengthOptions = "earlobe hoop",
                wearingProportionRule = "gold bali hoop earrings through earlobe"
            )

            // Jhumki splits at 8g inclusive. A null weight or 8g gets the 14mm–20mm dome, and 9g
            // gets the 20mm–30mm dome with the longer drop.
            OrnamentType.JHUMKI -> when {
                weightGrams == null || weightGrams <= 8f -> DimensionalSpec(
                    arcLengthRangeMm = "14mm–20mm dome",      // light jhumki
                    pendulumDepthMm = "25mm–38mm drop",
                    lengthOptions = "along jawline",
                    wearingProportionRule = "gold jhumki earrings dangling along jawline"
                )
                else -> DimensionalSpec(
                    arcLengthRangeMm = "20mm–30mm dome",      // heavy jhumki
                    pendulumDepthMm = "38mm–60mm drop",
                    lengthOptions = "jawline to neck",
                    wearingProportionRule = "gold jhumki earrings dangling beside jawline"
                )
            }

            // lengthOptions here names a placement on the face rather than a length, as it does
            // for most ear and head types below.
            OrnamentType.JHOOMAR_PASSA -> DimensionalSpec(
                arcLengthRangeMm = "40mm–70mm fan width",
                pendulumDepthMm = "60mm–90mm drop",
                lengthOptions = "left temple",
                wearingProportionRule = "gold jhoomar/passa on left temple hairline"
            )

            // Fixed spec independent of weight; the drop range sits between the jhumki and jhoomar
            // values.
            OrnamentType.CHANDBALI -> DimensionalSpec(
                arcLengthRangeMm = "30mm–50mm crescent width",
                pendulumDepthMm = "50mm–85mm drop",
                lengthOptions = "jaw angle",
                wearingProportionRule = "gold chandbali earrings beside jawline"
            )

            // Both size fields hold the same 6mm–14mm range.
            OrnamentType.BOONDE_TOPS -> DimensionalSpec(
                arcLengthRangeMm = "6mm–14mm",
                pendulumDepthMm = "6mm–14mm",
                lengthOptions = "earlobe",
                wearingProportionRule = "gold ear tops sitting on earlobe contour"
            )

            // The width is narrow and the dangling length long, which the lengthOptions text
            // describes as reaching past the jawline.
            OrnamentType.SUI_DHAGA -> DimensionalSpec(
                arcLengthRangeMm = "3mm–8mm drop width",
                pendulumDepthMm = "40mm–75mm dangling length",
                lengthOptions = "past jawline",
                wearingProportionRule = "gold sui-dhaga threader earrings dangling past jawline"
            )

            // EARRINGS returns the same values as JHUMKI for every weight, split at the same 8g
            // bound. Because the specs are written out twice, editing one branch does not change
            // the other.
            OrnamentType.EARRINGS -> when {
                weightGrams == null || weightGrams <= 8f -> DimensionalSpec(
                    arcLengthRangeMm = "14mm–20mm dome",
                    pendulumDepthMm = "25mm–38mm drop",
                    lengthOptions = "along jawline",
                    wearingProportionRule = "gold jhumki earrings dangling along jawline"
                )
                else -> DimensionalSpec(
                    arcLengthRangeMm = "20mm–30mm dome",
                    pendulumDepthMm = "38mm–60mm drop",
                    lengthOptions = "jawline to neck",
                    wearingProportionRule = "gold jhumki earrings dangling beside jawline"
                )
            }

            // ── Forehead / head family ──────────────────────────────────────
            OrnamentType.MAANG_TIKKA -> DimensionalSpec(
                arcLengthRangeMm = "18mm–35mm pendant",
                pendulumDepthMm = "80mm–120mm chain drop",
                lengthOptions = "glabella center",
                wearingProportionRule = "gold maang tikka on center hairline and forehead"
            )

            // The band length goes in arcLengthRangeMm and the central tikka size in
            // pendulumDepthMm.
            OrnamentType.MATHA_PATTI -> DimensionalSpec(
                arcLengthRangeMm = "120mm–160mm curved band",
                pendulumDepthMm = "25mm–40mm central tikka",
                lengthOptions = "hairline frame",
                wearingProportionRule = "gold matha patti framing hairline across forehead"
            )

            // pendulumDepthMm here holds the side-chain length, not a drop.
            OrnamentType.NATH_NATHNI -> DimensionalSpec(
                arcLengthRangeMm = "20mm–48mm hoop diameter",
                pendulumDepthMm = "120mm–180mm side chain",
                lengthOptions = "nostril to ear",
                wearingProportionRule = "gold nath on nostril with side chain to hair"
            )

            // NOSE_PIN returns exactly the NATH_NATHNI values, hoop and side chain included,
            // written out separately.
            OrnamentType.NOSE_PIN -> DimensionalSpec(
                arcLengthRangeMm = "20mm–48mm hoop diameter",
                pendulumDepthMm = "120mm–180mm side chain",
                lengthOptions = "nostril to ear",
                wearingProportionRule = "gold nath on nostril with side chain to hair"
            )

            // A stud, with the same 2mm–6mm range in both size fields.
            OrnamentType.LAUNG_KEEL -> DimensionalSpec(
                arcLengthRangeMm = "2mm–6mm stud",
                pendulumDepthMm = "2mm–6mm",
                lengthOptions = "alar crease",
                wearingProportionRule = "gold nose stud on nostril crease"
            )

            // ── Hand / wrist family ─────────────────────────────────────────
            OrnamentType.HATHPHOOL -> DimensionalSpec(
                arcLengthRangeMm = "170mm wrist band + 80mm–110mm connectors",
                pendulumDepthMm = "hand dorsal span",
                lengthOptions = "wrist to fingers",
                wearingProportionRule = "gold hathphool on wrist and back of hand"
            )

            // The inner diameter goes in arcLengthRangeMm and the kada width in pendulumDepthMm.
            OrnamentType.SONE_KA_KADA -> DimensionalSpec(
                arcLengthRangeMm = "57mm–65mm inner diameter",
                pendulumDepthMm = "6mm–18mm kada width",
                lengthOptions = "wrist",
                wearingProportionRule = "gold kada around wrist"
            )

            // pendulumDepthMm mixes a bangle count and a patla width in one string rather than a
            // single range.
            OrnamentType.CHOODI_PATLA -> DimensionalSpec(
                arcLengthRangeMm = "57mm–64mm inner diameter",
                pendulumDepthMm = "stack of 2 to 4 bangles / 8mm–15mm patla",
                lengthOptions = "wrist stack",
                wearingProportionRule = "gold bangles around wrist"
            )

            // BANGLE returns the same values as SONE_KA_KADA, kada wording included, written out
            // separately.
            OrnamentType.BANGLE -> DimensionalSpec(
                arcLengthRangeMm = "57mm–65mm inner diameter",
                pendulumDepthMm = "6mm–18mm kada width",
                lengthOptions = "wrist",
                wearingProportionRule = "gold kada around wrist"
            )

            // The inner diameter goes in arcLengthRangeMm and the face width in pendulumDepthMm.
            OrnamentType.RING -> DimensionalSpec(
                arcLengthRangeMm = "16mm–20mm inner diameter",
                pendulumDepthMm = "3mm–12mm face width",
                lengthOptions = "ring finger / thumb",
                wearingProportionRule = "gold ring on finger base"
            )

            // ANGOOTHI returns the same values as RING, written out separately.
            OrnamentType.ANGOOTHI -> DimensionalSpec(
                arcLengthRangeMm = "16mm–20mm inner diameter",
                pendulumDepthMm = "3mm–12mm face width",
                lengthOptions = "ring finger / thumb",
                wearingProportionRule = "gold ring on finger base"
            )

            // Here arcLengthRangeMm holds a straight length rather than a diameter.
            OrnamentType.BRACELET -> DimensionalSpec(
                arcLengthRangeMm = "170mm–190mm length",
                pendulumDepthMm = "3mm–10mm width",
                lengthOptions = "wrist",
                wearingProportionRule = "gold bracelet around wrist"
            )

            // ── Waist / arm family ──────────────────────────────────────────
            OrnamentType.KARDHANI -> DimensionalSpec(
                arcLengthRangeMm = "750mm–900mm length (30\"–36\")",
                pendulumDepthMm = "10mm–35mm band width",
                lengthOptions = "waistline",
                wearingProportionRule = "gold kardhani along waistline"
            )

            // Here arcLengthRangeMm holds an arm circumference.
            OrnamentType.BAJUBAND -> DimensionalSpec(
                arcLengthRangeMm = "220mm–260mm arm circumference",
                pendulumDepthMm = "15mm–40mm band width",
                lengthOptions = "bicep",
                wearingProportionRule = "gold bajuband around upper arm"
            )

            // Every field of OTHER holds the word "natural" instead of a size range, and weight is
            // ignored.
            OrnamentType.OTHER -> DimensionalSpec(
                arcLengthRangeMm = "natural",
                pendulumDepthMm = "natural",
                lengthOptions = "natural",
                wearingProportionRule = "natural anatomical fit"
            )
        }
    }

    // ── Shared spec builders for the neckline branches ──────────────────────

    private fun necklaceShortFit(): DimensionalSpec = DimensionalSpec(
        arcLengthRangeMm = "135mm–150mm arc",
        pendulumDepthMm = "20mm–35mm drop",
        lengthOptions = "16\" (400mm)",
        wearingProportionRule = "gold necklace resting along clavicle curve"
    )

    /**
     * Used for NECKLACE and HAAR_KANTHI above 45g, and for a NaN weight, since NaN fails both
     * threshold checks.
     */
    private fun necklaceHeavyFit(): DimensionalSpec = DimensionalSpec(
        arcLengthRangeMm = "160mm–185mm arc",
        pendulumDepthMm = "50mm–80mm drop",
        lengthOptions = "18\"–22\" (450mm–550mm)",
        wearingProportionRule = "gold necklace resting on collarbone and upper chest"
    )

    /**
     * Shared by CHOKE_SET for a null weight and for weights up to 30g.
     */
    private fun chokerFit(): DimensionalSpec = DimensionalSpec(
        arcLengthRangeMm = "120mm–135mm arc",
        pendulumDepthMm = "25mm–40mm choker band + 35mm–45mm jhumki drop",
        lengthOptions = "13\"–14\" snug fit",
        wearingProportionRule = "gold choker on lower neck base with matching earrings"
    )

    /**
     * Shared by HAAR_SET for a null weight and for weights up to 45g. Its arc range matches the
     * above-20g-to-45g necklace band, and its depth text adds an earring size.
     */
    private fun longHaarFit(): DimensionalSpec = DimensionalSpec(
        arcLengthRangeMm = "140mm–160mm arc",
        pendulumDepthMm = "35mm–55mm centerpiece drop + 35mm–50mm earrings",
        lengthOptions = "16\"–18\" drape",
        wearingProportionRule = "gold necklace resting on collarbone with matching earrings"
    )
}
