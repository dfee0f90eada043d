/*
 * Draws one dropdown option's title. The option whose value equals selectedValue is shown bold in
 * IosBlue, and every other option uses normal weight and the given text color.
 */
package com.talravan.mobile

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight

@Composable
internal fun leagueDropdownItemText(selectedValue: String, value: String, text: Color, title: String) {
    Text(
        text = title,
        color = if (value == selectedValue) {
            IosBlue
        } else {
            text
        },
        fontWeight = if (value == selectedValue) {
            FontWeight.Bold
        } else {
            FontWeight.Normal
        },
    )
}
