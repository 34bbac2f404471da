/*
 * Returns a new bitmap that is the source image with a caption band appended below it; the source
 * is drawn unchanged at the top and is not modified. Band height depends on whether a shop name or
 * phone was given. All vertical positions inside the band are fractions of that height, so the
 * layout scales with the image. Text paints start from a size proportional to the band and are
 * shrunk by fitTextSize to fit the padded width.
 */
package com.talletia.jewellerytryon.compositing

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.RectF
import android.graphics.Shader
import android.graphics.Typeface

/**
 * Caption band below the image, on an onyx gradient with a gold rule. Two modes:
 *
 * - Branded (shopName / phone present): tagline, shop name (large gold, shadowed),
 *   contact line with BIS 916 note in a pill, and a faint TryZevar disclosure.
 * - Unbranded (tagline only): gold tagline and the disclosure line.
 */
object TaglineOverlay {

    /**
     * Band height as a fraction of the source height when neither shop name nor phone is given;
     * the branded fraction below is used otherwise.
     */
    private const val CAPTION_HEIGHT_FRACTION_BASE = 0.18f
    private const val CAPTION_HEIGHT_FRACTION_WITH_BRANDING = 0.28f
    /**
     * Applied on each side, so text may use 90% of the width.
     */
    private const val HORIZONTAL_PADDING_FRACTION = 0.05f

    private const val COLOR_ONYX_BASE = "#120F0B"
    private const val COLOR_ONYX_BOTTOM = "#1B1611"
    private const val COLOR_GOLD_PRIMARY = "#F3CA52"
    private const val COLOR_GOLD_SHIMMER = "#FFF1C5"
    private const val COLOR_GOLD_MUTED = "#D4AF37"
    private const val COLOR_CREAM_WHITE = "#FAF5EE"
    private const val COLOR_MUTED_TEXT = "#A09482"
    private const val COLOR_PILL_BG = "#221B14"

    private const val FONT_ASSET_PATH = "fonts/NotoSansDevanagari-Regular.ttf"

    private const val DISCLOSURE_TEXT =
        "\u2726 TryZevar AI \u2022 \u0921\u093F\u091C\u093F\u091F\u0932 \u091F\u094D\u0930\u093E\u0907-\u0911\u0928 \u092A\u094D\u0930\u0940\u0935\u094D\u092F\u0942 \u2726"

    /**
     * @param context Any [Context] -- only used for its [android.content.Context.getAssets], to load the bundled Devanagari font; never retained past this call.
     */
    fun apply(
        context: Context,
        source: Bitmap,
        tagline: String,
        shopName: String = "",
        phone: String = ""
    ): Bitmap {
        val width = source.width
        val shopTrim = shopName.trim()
        val phoneTrim = phone.trim()
        // Whitespace-only shop name and phone count as absent, so "  " produces the unbranded
        // layout.
        val branded = shopTrim.isNotEmpty() || phoneTrim.isNotEmpty()
        val captionFraction =
            if (branded) CAPTION_HEIGHT_FRACTION_WITH_BRANDING
            else CAPTION_HEIGHT_FRACTION_BASE
        // Example: a 1000 px tall source gives 280 px branded or 180 px unbranded.
        val bannerHeight = source.height * captionFraction
        // The sum is truncated toward zero, so a 333 px source with the 0.18 fraction gives 392
        // px, not 393.
        val result = Bitmap.createBitmap(width, (source.height + bannerHeight).toInt(), Bitmap.Config.ARGB_8888)
        val canvas = Canvas(result)

        // The result has the same width as the source, so the source fills the top exactly with no
        // scaling.
        canvas.drawBitmap(source, 0f, 0f, null)

        // Gradient background band
        val bgPaint = Paint().apply {
            // The gradient runs vertically from the band top to the bitmap bottom, and CLAMP keeps
            // the end colours beyond that range.
            shader = LinearGradient(
                0f, source.height.toFloat(),
                0f, result.height.toFloat(),
                Color.parseColor(COLOR_ONYX_BASE),
                Color.parseColor(COLOR_ONYX_BOTTOM),
                Shader.TileMode.CLAMP
            )
            style = Paint.Style.FILL
        }
        canvas.drawRect(0f, source.height.toFloat(), width.toFloat(), result.height.toFloat(), bgPaint)

        val bannerTop = source.height.toFloat()

        // Gold divider line at top of banner
        val dividerPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            color = Color.parseColor(COLOR_GOLD_PRIMARY)
            // Scales with the band but never thinner than 2 px; a 280 px band gives 4.2 px.
            strokeWidth = (bannerHeight * 0.015f).coerceAtLeast(2f)
            style = Paint.Style.STROKE
        }
        canvas.drawLine(0f, bannerTop, width.toFloat(), bannerTop, dividerPaint)

        // Inner muted gold line (thinner)
        val mutedDividerPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            color = Color.parseColor(COLOR_GOLD_MUTED)
            alpha = 100
            strokeWidth = 1f
            style = Paint.Style.STROKE
        }
        // Drawn 4 px below the main rule and inset 8% on each side, so it stays centred.
        canvas.drawLine(
            width * 0.08f, bannerTop + 4f,
            width * 0.92f, bannerTop + 4f,
            mutedDividerPaint
        )

        // Example: a 1000 px wide source allows 900 px of text.
        val maxTextWidth = width * (1f - HORIZONTAL_PADDING_FRACTION * 2)

        // Devanagari font, falling back to the default typeface.
        val regularTypeface = devanagariTypeface(context)

        val defaultTagline = "✦ आपकी सुंदरता, हमारा आभूषण ✦"

        if (branded) {
            // A blank tagline falls back to the fixed default string, and a non-blank one is
            // wrapped in the same star markers.
            val taglineText = if (tagline.isNotBlank()) "✦ $tagline ✦" else defaultTagline
            val taglinePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
                color = Color.parseColor(COLOR_GOLD_SHIMMER)
                typeface = regularTypeface
                textAlign = Paint.Align.CENTER
                textSize = (bannerHeight * 0.12f).coerceAtLeast(18f)
            }
            fitTextSize(taglinePaint, taglineText, maxTextWidth)
            val taglineY = bannerTop + (bannerHeight * 0.22f)
            canvas.drawText(taglineText, width / 2f, taglineY, taglinePaint)

            // Blank shop name falls back to a fixed label, which happens when only a phone was
            // given.
            val shopLabel = shopTrim.ifBlank { "शाही ज्वेलर्स" }
            val shopPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
                color = Color.parseColor(COLOR_GOLD_PRIMARY)
                typeface = Typeface.create(regularTypeface, Typeface.BOLD)
                textAlign = Paint.Align.CENTER
                textSize = (bannerHeight * 0.22f).coerceAtLeast(26f)
                // The shadow is offset 2 px downward with blur radius 4 and partly transparent
                // black.
                setShadowLayer(4f, 0f, 2f, Color.argb(160, 0, 0, 0))
            }
            fitTextSize(shopPaint, shopLabel, maxTextWidth)
            val shopY = bannerTop + (bannerHeight * 0.5f)
            canvas.drawText(shopLabel, width / 2f, shopY, shopPaint)

            // The phone entry is dropped when empty, leaving only the hallmark note; both entries
            // are joined with a padded separator.
            val contactLine = listOfNotNull(
                phoneTrim.takeIf { it.isNotEmpty() }?.let { "\uD83D\uDCDE $it" },
                "✦ 100% हॉलमार्क प्रमाणित • BIS 916"
            ).joinToString("   |   ")

            val contactPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
                color = Color.parseColor(COLOR_CREAM_WHITE)
                typeface = regularTypeface
                textAlign = Paint.Align.CENTER
                textSize = (bannerHeight * 0.11f).coerceAtLeast(16f)
            }
            fitTextSize(contactPaint, contactLine, maxTextWidth * 0.9f)

            // Soft pill behind the contact line
            val pillHPad = 18f
            // Measured after fitting, so the pill follows the final text size plus 18 px on each
            // side.
            val pillWidth = contactPaint.measureText(contactLine) + (pillHPad * 2)
            val pillHeight = (bannerHeight * 0.18f).coerceAtLeast(26f)
            // The width is capped at maxTextWidth before centring, so the pill's left edge is
            // never inside the 5% padding.
            val pillLeft = (width - pillWidth.coerceAtMost(maxTextWidth)) / 2f
            // Baselines at 22%, 50%, 62% and 92% of the band give the vertical order: tagline,
            // shop name, pill, disclosure.
            val pillTop = bannerTop + bannerHeight * 0.62f
            val pillRect = RectF(
                pillLeft,
                pillTop,
                pillLeft + pillWidth.coerceAtMost(maxTextWidth),
                pillTop + pillHeight
            )
            val pillBgPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
                color = Color.parseColor(COLOR_PILL_BG)
                style = Paint.Style.FILL
            }
            val pillBorderPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
                color = Color.parseColor(COLOR_GOLD_MUTED)
                alpha = 140
                strokeWidth = 1.2f
                style = Paint.Style.STROKE
            }
            canvas.drawRoundRect(pillRect, pillHeight / 2f, pillHeight / 2f, pillBgPaint)
            canvas.drawRoundRect(pillRect, pillHeight / 2f, pillHeight / 2f, pillBorderPaint)
            // The baseline at 68% of pill height roughly centres the text vertically inside the
            // pill.
            canvas.drawText(
                contactLine,
                width / 2f,
                pillTop + pillHeight * 0.68f,
                contactPaint
            )

            // Subtle TryZevar disclosure
            val disclosurePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
                color = Color.parseColor(COLOR_MUTED_TEXT)
                typeface = regularTypeface
                textAlign = Paint.Align.CENTER
                textSize = (bannerHeight * 0.085f).coerceAtLeast(14f)
            }
            // Drawn at its computed size without calling fitTextSize.
            canvas.drawText(
                DISCLOSURE_TEXT,
                width / 2f,
                bannerTop + bannerHeight * 0.92f,
                disclosurePaint
            )
        } else {
            // Unbranded: tagline only.
            val displayText = if (tagline.isNotBlank()) "✦ $tagline ✦" else defaultTagline

            val textPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
                color = Color.parseColor(COLOR_GOLD_PRIMARY)
                typeface = regularTypeface
                textAlign = Paint.Align.CENTER
                textSize = (bannerHeight * 0.2f).coerceAtLeast(24f)
            }
            fitTextSize(textPaint, displayText, maxTextWidth)
            // The baseline sits just below the band's middle, above the disclosure line at 82%.
            val textY = bannerTop + (bannerHeight * 0.46f)
            canvas.drawText(displayText, width / 2f, textY, textPaint)

            val disclosurePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
                color = Color.parseColor(COLOR_MUTED_TEXT)
                typeface = regularTypeface
                textAlign = Paint.Align.CENTER
                textSize = (bannerHeight * 0.12f).coerceAtLeast(16f)
            }
            canvas.drawText(
                DISCLOSURE_TEXT,
                width / 2f,
                bannerTop + (bannerHeight * 0.82f),
                disclosurePaint
            )
        }

        // The caller owns both the new bitmap and the untouched source.
        return result
    }

    // Shrink text until it fits within [maxWidth].
    private fun fitTextSize(paint: Paint, text: String, maxWidth: Float) {
        // Shrinks in 2 px steps and ends when the text fits or the size reaches 16 or less.
        // Example: 33.6 px over-wide text goes 31.6, 29.6 and so on. Text that still overflows at
        // that floor is left as is.
        while (paint.measureText(text) > maxWidth && paint.textSize > 16f) {
            paint.textSize -= 2f
        }
    }

    // Loads the bundled Devanagari TTF from assets, falling back to the default typeface.
    private fun devanagariTypeface(context: Context): Typeface =
        try {
            // Loaded again on every apply call; any failure to read or parse the asset yields the
            // default typeface instead of an exception.
            Typeface.createFromAsset(context.assets, FONT_ASSET_PATH)
        } catch (e: Exception) {
            Typeface.DEFAULT
        }
}
