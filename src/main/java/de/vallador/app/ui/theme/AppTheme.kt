/*
 * Gathers the app's fixed colours and text styles behind one object, so screens write
 * AppTheme.colors and AppTheme.typography.
 */
package de.vallador.app.ui.theme

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

object AppTheme {
    val colors = AppColors
    val typography = AppTypography
}

object AppColors {
    val primary = Color(0xFF0B5CAD)
    val primary3 = Color(0xFF1F2A37)
    val primary6 = Color(0xFFB8C0CC)
    val background = Color.White
    /**
     * background1 holds the same value as primary3, while background_1 is white. The two names
     * differ only by the underscore.
     */
    val background1 = Color(0xFF1F2A37)
    val background_1 = Color.White
    val background_10 = Color(0xFF0E4D64)
    val surface = Color.White
}

object AppTypography {
    val h3 = TextStyle(fontSize = 20.sp, fontWeight = FontWeight.Bold)
    val body = TextStyle(fontSize = 14.sp)
}
