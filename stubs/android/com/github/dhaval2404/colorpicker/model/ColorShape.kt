/* Stand-in for the ColorPicker library's swatch shapes (no registry here serves the library). */
package com.github.dhaval2404.colorpicker.model

enum class ColorShape { CIRCLE, SQAURE }
