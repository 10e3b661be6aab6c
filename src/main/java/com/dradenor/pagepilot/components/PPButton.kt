/*
 * Draws a square, clickable tile with a tinted icon above a text label, centred in a white card
 * with rounded corners and a slight shadow. The size value, in dp, sets the tile's side, and half
 * of it sets the icon's side.
 */
package com.dradenor.pagepilot.components

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.graphics.painter.Painter
import androidx.compose.ui.unit.dp

@Composable
fun PPButton(
    image: Painter,
    text: String,
    size: Int = 60,
    iconcolor: Color = Color.Black,
    titlecolor: Color = Color.Black,
    onClick: () -> Unit = { }
) {
    // The click handler sits on the Card itself, so a tap anywhere on the tile calls onClick.
    Card(
        modifier = Modifier.clickable {
            onClick()
        },
        shape = RoundedCornerShape(5.dp),
        elevation = CardDefaults.cardElevation(defaultElevation = 3.dp),
    ) {
        // The column is fixed at size by size, and SpaceAround shares its spare height evenly
        // around the icon and the label.
        Column(
            modifier = Modifier
                .background(Color.White)
                .size(size.dp),
            verticalArrangement = Arrangement.SpaceAround,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // Integer division halves size, so a size of 61 gives a 30dp icon; the tint redraws
            // the icon in iconcolor.
            Image(
                painter = image,
                contentDescription = "Button",
                modifier = Modifier.size((size / 2).dp),
                colorFilter = ColorFilter.tint(iconcolor),

                )
            Text(
                text = text, color = titlecolor
            )
        }
    }
}
