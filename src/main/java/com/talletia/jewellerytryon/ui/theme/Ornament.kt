/*
 * Defines the shared look of a dark, gold-accented theme as top-level brushes, sizes, shapes and
 * border strokes, plus small composables built from them. The values are created once and reused
 * by the composables, so changing a constant such as CardShape or GoldGradient changes every card
 * or finished step badge that uses it. Most composables clip, fill and outline a Box, Row or Text
 * and then emit the caller's content or text inside. UsagePlate lays its content out in a Row, so
 * UsageCell entries and UsageDivider bars placed inside it sit side by side.
 */
package com.talletia.jewellerytryon.ui.theme

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

// --- Gradients & gradient brushes ---
val GoldGradient: Brush = Brush.linearGradient(
    colors = listOf(Color(0xFFFFEB99), Gold, Color(0xFFAA8524))
)

/**
 * Goes from a more opaque light gold to a faint dark gold; in GoldPhotoFrame it shows only as the
 * 3.dp ring left by the padding.
 */
val GoldFrameGradient: Brush = Brush.linearGradient(
    colors = listOf(
        Color(0xFFF7D568).copy(alpha = 0.55f),
        Color(0xFFAA8524).copy(alpha = 0.2f)
    )
)

/**
 * With no start or end given, linearGradient runs from the top-left corner to the far bottom-right
 * of the drawn area, so cards shade diagonally from the raised surface to the base surface.
 */
val CardSurfaceGradient: Brush = Brush.linearGradient(
    colors = listOf(OnyxSurfaceRaised, OnyxSurface)
)

/**
 * The bottom colour has alpha 0, so whatever lies beneath the plate shows through at its lower
 * edge.
 */
val HeaderPlateGradient: Brush = Brush.verticalGradient(
    colors = listOf(OnyxSurfaceRaised.copy(alpha = 0.9f), Onyx.copy(alpha = 0f))
)

// --- Dimensions & component shapes ---
val FieldHeight = 48.dp

/**
 * Same value as FieldHeight but a separate constant, so changing one leaves the other alone.
 */
val TouchTarget = 48.dp

/**
 * Also clips the inner box of GoldPhotoFrame: the outer 20.dp corner minus the 3.dp ring gives
 * 17.dp, close to 18.dp, so the inner and outer corners look nearly concentric.
 */
val CardShape = RoundedCornerShape(18.dp)

val FieldShape = RoundedCornerShape(12.dp)

/**
 * 28.dp is half of PrimaryButtonHeight, so a 56.dp-high shape gets fully rounded ends.
 */
val PillShape = RoundedCornerShape(28.dp)

val GoldOutline = BorderStroke(1.dp, Gold.copy(alpha = 0.40f))

val GoldOutlineStrong = BorderStroke(1.5.dp, GoldShimmer.copy(alpha = 0.6f))

/**
 * Used through heightIn(min) in primaryAction, so a button may grow taller for large text but
 * never gets shorter than this.
 */
val PrimaryButtonHeight = 56.dp

val SecondaryButtonHeight = 48.dp

// --- Ornament accents (decorative rules & frames) ---
/** A short gold ornament rule: hairline - square - hairline. */
@Composable
fun GoldRule(modifier: Modifier = Modifier, width: Int = 200) {
    // The width is an Int turned into dp, and the two hairlines split what is left by weight; with
    // the default 200, that is 200 − 4 (square) − 2×9 (spacing) = 178, so each hairline is 89.dp.
    Row(
        modifier = modifier.width(width.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(9.dp)
    ) {
        // Fades from transparent at the outer end to 0.45 gold beside the square; the hairline
        // after the square mirrors it.
        Box(
            Modifier
                .weight(1f)
                .height(1.dp)
                .background(Brush.horizontalGradient(listOf(Gold.copy(alpha = 0f), Gold.copy(alpha = 0.45f))))
        )
        Box(Modifier.size(4.dp).background(Gold))
        Box(
            Modifier
                .weight(1f)
                .height(1.dp)
                .background(Brush.horizontalGradient(listOf(Gold.copy(alpha = 0.45f), Gold.copy(alpha = 0f))))
        )
    }
}

@Composable
fun FieldLabel(text: String, modifier: Modifier = Modifier) {
    Text(
        text = text,
        modifier = modifier,
        color = MutedGold,
        fontSize = 10.sp,
        fontWeight = FontWeight.Bold,
        letterSpacing = 1.2.sp
    )
}

// Numbered step badge with title and an optional trailing icon.
@Composable
fun StepHeading(
    number: String,
    title: String,
    done: Boolean = false,
    icon: (@Composable () -> Unit)? = null
) {
    Row(
        modifier = Modifier.fillMaxWidth(),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(14.dp)
    ) {
        // clip comes before the background, so both the GoldGradient fill and the plain fill stay
        // inside the circle; the border of an open step is drawn with the same CircleShape.
        Box(
            Modifier
                .size(26.dp)
                .clip(CircleShape)
                .then(
                    if (done) Modifier.background(GoldGradient)
                    else Modifier.background(OnyxSurface).border(1.5.dp, Gold, CircleShape)
                ),
            contentAlignment = Alignment.Center
        ) {
            // When done is true, the check mark replaces the number, so the number is not shown.
            Text(
                text = if (done) "✓" else number,
                color = if (done) Onyx else GoldShimmer,
                fontSize = 12.sp,
                fontWeight = FontWeight.Bold
            )
        }
        // weight(1f) takes all the width that is left, which pushes any icon to the far right end
        // of the row.
        Text(
            text = title,
            modifier = Modifier.weight(1f),
            color = Color(0xFFFFEB99),
            fontWeight = FontWeight.SemiBold,
            style = MaterialTheme.typography.titleMedium
        )
        icon?.invoke()
    }
}

/**
 * Sets a width but no height, and an empty Box measures to its minimum size, so the rail shows
 * only when the caller's modifier gives it a height.
 */
@Composable
fun StepRail(modifier: Modifier = Modifier) {
    Box(
        modifier
            .width(1.dp)
            .background(
                Brush.verticalGradient(
                    listOf(
                        Gold.copy(alpha = 0.50f),
                        Gold.copy(alpha = 0.26f),
                        Gold.copy(alpha = 0.05f)
                    )
                )
            )
    )
}

// --- Cards, frames & plates ---
@Composable
fun RoyalCard(modifier: Modifier = Modifier, content: @Composable () -> Unit) {
    Box(
        modifier = modifier
            .clip(CardShape)
            .background(CardSurfaceGradient)
            .border(1.dp, Gold.copy(alpha = 0.24f), CardShape),
        contentAlignment = Alignment.TopStart
    ) {
        content()
    }
}

@Composable
fun GoldPhotoFrame(modifier: Modifier = Modifier, content: @Composable () -> Unit) {
    // The padding comes after the background, so the gradient fills the outer box and the inner
    // box covers all of it except a 3.dp ring.
    Box(
        modifier = modifier
            .clip(RoundedCornerShape(20.dp))
            .background(GoldFrameGradient)
            .padding(3.dp)
    ) {
        // Box does not pass its minimum size on to children, so this inner box takes the size of
        // its content; if the caller makes the frame larger, the gradient shows in the gap.
        Box(
            modifier = Modifier
                .clip(CardShape)
                .background(OnyxSurface),
            contentAlignment = Alignment.TopStart
        ) {
            content()
        }
    }
}

@Composable
fun GoldProgress(progress: Float, modifier: Modifier = Modifier) {
    // coerceIn clamps out-of-range values, so 1.3 draws a full bar and -0.2 an empty one.
    LinearProgressIndicator(
        progress = { progress.coerceIn(0f, 1f) },
        modifier = modifier
            .fillMaxWidth()
            .height(3.dp)
            .clip(CircleShape),
        color = GoldShimmer,
        trackColor = Gold.copy(alpha = 0.14f)
    )
}

@Composable
fun UsageCell(
    label: String,
    value: String,
    note: String? = null,
    progress: Float? = null,
    modifier: Modifier = Modifier
) {
    // The caller's modifier comes first and the padding after it, so sizing such as weight applies
    // to the whole cell and the padding sits inside it.
    Column(
        modifier = modifier.padding(horizontal = 12.dp, vertical = 10.dp),
        verticalArrangement = Arrangement.spacedBy(6.dp),
        horizontalAlignment = Alignment.Start
    ) {
        FieldLabel(label)
        // Bottom alignment sets the smaller note on the same bottom line as the value, and its
        // 1.dp bottom padding lifts it slightly.
        Row(verticalAlignment = Alignment.Bottom) {
            Text(
                text = value,
                color = GoldShimmer,
                fontSize = 16.sp,
                fontWeight = FontWeight.Bold
            )
            note?.let {
                Text(
                    text = it,
                    modifier = Modifier.padding(start = 2.dp, bottom = 1.dp),
                    color = MutedGold,
                    fontSize = 11.sp
                )
            }
        }
        // A null progress adds no bar at all, which is different from passing 0f, which draws an
        // empty track.
        progress?.let { GoldProgress(it) }
    }
}

@Composable
fun UsagePlate(modifier: Modifier = Modifier, content: @Composable () -> Unit) {
    Row(
        modifier = modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(14.dp))
            .background(OnyxSurface.copy(alpha = 0.85f))
            .border(1.dp, Gold.copy(alpha = 0.20f), RoundedCornerShape(14.dp)),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // content is a plain lambda, not a RowScope one, so its children are laid out side by side
        // but cannot use Modifier.weight through this scope.
        content()
    }
}

@Composable
fun UsageDivider() {
    // The height is fixed at 48.dp and does not follow the height of the cells next to it.
    Box(
        Modifier
            .width(1.dp)
            .height(48.dp)
            .background(Gold.copy(alpha = 0.16f))
    )
}

@Composable
fun GoldTag(text: String, highlighted: Boolean = false) {
    // highlighted raises the fill from 0.07 to 0.14 alpha and the border from 0.20 to 0.30, and it
    // switches the text colour. The padding is applied last, so it sits inside the border.
    Text(
        text = text,
        modifier = Modifier
            .clip(CircleShape)
            .background(Gold.copy(alpha = if (highlighted) 0.14f else 0.07f))
            .border(
                1.dp,
                Gold.copy(alpha = if (highlighted) 0.30f else 0.20f),
                CircleShape
            )
            .padding(horizontal = 8.dp, vertical = 4.dp),
        color = if (highlighted) GoldShimmer else CreamMuted,
        fontSize = 10.sp,
        fontWeight = FontWeight.Bold
    )
}

@Composable
fun QuietStrip(text: String, leading: String, modifier: Modifier = Modifier) {
    Row(
        modifier = modifier
            .fillMaxWidth()
            .clip(FieldShape)
            .background(OnyxSurface.copy(alpha = 0.7f))
            .border(1.dp, Gold.copy(alpha = 0.16f), FieldShape)
            .padding(horizontal = 12.dp, vertical = 10.dp),
        horizontalArrangement = Arrangement.spacedBy(10.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // No colour is given here, so the leading text takes the surrounding content colour rather
        // than MutedGold.
        Text(text = leading, fontSize = 13.sp)
        Text(
            text = text,
            color = MutedGold,
            fontSize = 11.5f.sp,
            lineHeight = 16.sp
        )
    }
}

@Composable
fun ScreenCaption(text: String, modifier: Modifier = Modifier) {
    // Centring shows only when the text wraps or the caller makes the Text wider than its line.
    Text(
        text = text,
        modifier = modifier,
        color = MutedGold,
        fontSize = 12.5f.sp,
        textAlign = TextAlign.Center,
        lineHeight = 19.sp
    )
}

// --- Button sizing ---
fun Modifier.primaryAction(): Modifier = fillMaxWidth().heightIn(min = PrimaryButtonHeight)
/**
 * Both extensions add fillMaxWidth and a minimum height after the receiver's existing chain, so
 * modifiers the caller put earlier, such as padding, apply outside the full-width sizing.
 */
fun Modifier.secondaryAction(): Modifier = fillMaxWidth().heightIn(min = SecondaryButtonHeight)
