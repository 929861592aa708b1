package com.garvarex.saul.mundomanga4.lib

object MyConverter {

    @JvmStatic
    fun doubleToStringNoZeroDecimals(value: Double): String {
        return deleteZeroDecimals(value.toString())
    }



    /**
     * Strips trailing zeros after the dot, then the dot itself: "5.0" gives "5", "10.50" gives
     * "10.5". "NaN" and "Infinity" have no dot and come back unchanged.
     */
    private fun deleteZeroDecimals(valueOriginal: String): String {
        var value = valueOriginal
        val indexDec = value.indexOf(".")//obtenemos al index donde comienzan los decimales
        if(indexDec==-1) return value
        var currentIndex = value.length-1
        //while the decimals index is minor to the current index, is possible to delete zeros
        if (indexDec<=currentIndex){
            //while the value has zeros at the end, or .0, delete until dot
            while (value.endsWith("0") || value.endsWith(".")) {
                value = value.substring(0, currentIndex)
                // Stopping at the dot keeps integer zeros, so "100.0" becomes "100", not "1".
                if (currentIndex == indexDec) return value
                currentIndex--
            }
        }

        return value
    }


}
