/*
 * Draws one opt-in row. It turns the opt-in's description into styled text, with an optional
 * leading asterisk and clickable link labels, then passes that text and a change callback for this
 * opt-in to IdentityCheckbox. One instance holds the lists and callbacks for the whole column and
 * is invoked with a LazyItemScope and an index into optIns. The item scope is what lets each row
 * use animateItem.
 */
package com.cylara.identity.ui.components

import androidx.compose.animation.core.Spring
import androidx.compose.animation.core.VisibilityThreshold
import androidx.compose.animation.core.spring
import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.LocalContentColor
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.ExperimentalTextApi
import androidx.compose.ui.text.ParagraphStyle
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.UrlAnnotation
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.cylara.identity.config.OptInsConfig
import com.cylara.identity.ui.IdentityTheme
import com.cylara.identity.ui.LocalIdentityBooleans
import com.cylara.identity.ui.provider.LocalGradientSurfaceChecker

internal class ConfigOptInsItem(
    private val optIns: List<OptInsConfig.OptIn>,
    private val isChecked: (OptInsConfig.OptIn) -> Boolean,
    private val links: List<OptInsConfig.Link>,
    private val onCheckedChange: (OptInsConfig.OptIn, Boolean) -> Unit,
    private val onLinkClick: (String) -> Unit,
    private val enabled: Boolean,
) {
    @OptIn(ExperimentalFoundationApi::class, ExperimentalTextApi::class)
    @Composable
    operator fun invoke(lazyItemScope: LazyItemScope, index: Int) = with(lazyItemScope) {
        val optIn = optIns[index]
        val checked = isChecked(optIn)
        val description = optIn.description
        val textSize = 12.sp
        val booleans = LocalIdentityBooleans.current
        val colors = IdentityTheme.colors
        val isSurfaceBackgroundGradient = LocalGradientSurfaceChecker.current
        val localContentColor = LocalContentColor.current
        val localFontFamily = MaterialTheme.typography.bodyMedium.fontFamily
        val content = buildAnnotatedString {
            // Replace <br> tags with newlines
            val regex = "\\{\\{|\\}\\}".toRegex()
            // Maps each link key to its link, and with duplicate keys the last one in links wins.
            // The lookup below uses the whole text of a part, so any segment equal to a key
            // becomes a link, whether or not it was braced.
            val linksMap = links.associateBy { it.key }
            // Line-break tags become newlines, then the text is split on every "{{" and "}}", so
            // each braced key becomes its own part: "Read{{terms}}." gives "Read", "terms" and
            // ".".
            val parts = regex.split(
                description.replace("<br>", "\n")
                    .replace("<br/>", "\n")
            )
            withStyle(
                style = ParagraphStyle(
                    lineHeight = 16.sp,
                )
            ) {
                // Required opt-ins start with an asterisk in the plain text style. The separator
                // check below sees the asterisk and adds no space after it.
                if (optIn.required) {
                    withStyle(
                        SpanStyle(
                            color = localContentColor,
                            fontSize = textSize,
                            fontFamily = localFontFamily,
                        )
                    ) {
                        append("*")
                    }
                }
                // Each pass re-reads the text built so far to decide on a separator. Tracing
                // "Read{{terms}}." with the label "Terms" on a required opt-in: "*", then "Read"
                // with no space after the asterisk, then a space, then "Terms", then "." with no
                // space, giving "*Read Terms.".
                parts.forEach { part ->
                    val str = toAnnotatedString().text
                    // If there's already content other than the required marker and the part
                    // doesn't start with a period, append a separator to prevent the parts
                    // from touching.
                    if (str.isNotEmpty() && str.last() != '*' && !part.startsWith(".")) {
                        append(" ")
                    }
                    val link = linksMap[part]
                    if (link != null) {
                        // If there's a link tag in the description, append the OptInsConfig.Link
                        // label as a link to the text. The start and end of the annotation
                        // become the range for the OptInsConfig.Link's URL.
                        val start = length
                        val end = start + link.label.length
                        // Link text is bold and colored by whether the surface is a gradient. It
                        // is underlined only when the identity booleans ask for it, and unlike
                        // plain parts it sets no font family.
                        withStyle(
                            style = SpanStyle(
                                fontSize = textSize,
                            ).merge(
                                SpanStyle(
                                    color = if (isSurfaceBackgroundGradient)
                                        colors.colorOption.gradient
                                    else
                                        colors.colorOption.solid,
                                    fontWeight = FontWeight.Bold,
                                    textDecoration = if (booleans.underline)
                                        TextDecoration.Underline
                                    else
                                        TextDecoration.None
                                )
                            )
                        ) {
                            append(link.label)
                        }
                        addUrlAnnotation(UrlAnnotation(link.url), start, end)
                    } else {
                        // Parts that match no link key are appended as plain text in the local
                        // content color and font.
                        withStyle(
                            SpanStyle(
                                color = localContentColor,
                                fontSize = textSize,
                                fontFamily = localFontFamily,
                            )
                        ) {
                            append(part)
                        }
                    }
                }
            }
        }
        // Keyed on the callback and the opt-in, so the same lambda is reused across recompositions
        // until either one changes, and each change is reported for this opt-in only.
        val onCheckedChangeCallback = remember(onCheckedChange, optIn) {
            { newValue: Boolean -> onCheckedChange(optIn, newValue) }
        }
        // Rows after the first get 12dp of top padding. Placement moves and fade in/out use a
        // non-bouncy, medium-low-stiffness spring. The test tag carries the index, for example
        // "ConfigOptIn/2" for the third row.
        IdentityCheckbox(
            checked = checked,
            text = content,
            onCheckedChange = onCheckedChangeCallback,
            onLinkClick = onLinkClick,
            enabled = enabled,
            modifier = Modifier
                .padding(top = if (index > 0) 12.dp else 0.dp)
                .animateItem(
                    placementSpec = spring(
                        dampingRatio = Spring.DampingRatioNoBouncy,
                        stiffness = Spring.StiffnessMediumLow,
                        visibilityThreshold = IntOffset.VisibilityThreshold,
                    ),
                    fadeInSpec = spring(
                        dampingRatio = Spring.DampingRatioNoBouncy,
                        stiffness = Spring.StiffnessMediumLow,
                    ),
                    fadeOutSpec = spring(
                        dampingRatio = Spring.DampingRatioNoBouncy,
                        stiffness = Spring.StiffnessMediumLow,
                    )
                ),
            testTag = "ConfigOptIn/$index"
        )
    }

}
