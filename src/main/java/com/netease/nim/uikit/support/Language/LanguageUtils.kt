/*
 * Converts text with ZHConverter only when the default locale looks like traditional Chinese, and
 * otherwise returns it unchanged. isTranditional decides this from the locale's country, display
 * country and script, and both converters fall back to the input when conversion returns null or
 * throws.
 */
package com.netease.nim.uikit.support.Language

import android.os.Build
import java.util.Locale

class LanguageUtils {
    companion object {
        /**
         * Converts whatever the locale is; the caught exception keeps a failed conversion from
         * reaching the caller.
         */
        fun  convert2tranditional ( fy: String): String {
            var fy = fy
            try {
                val convert = ZHConverter.convert(fy, 0)
                if (convert != null) {
                    fy = convert
                }
            } catch (ignored: Exception) {
            }

            return fy
        }

        fun  setTxtTranditionalOrNot ( fy: String): String {
            var fy = fy
            if (isTranditional()){
                try {
                    val convert = ZHConverter.convert(fy, 0)
                    if (convert != null) {
                        fy = convert
                    }
                } catch (ignored: Exception) {

                }
            }
            return fy
        }

        fun  isTranditional (): Boolean {
            // True for any of three country codes, for MY, or for the matching display country;
            // otherwise the script code is checked, then the display script.
            if ("TW" != Locale.getDefault().country && "HK" != Locale.getDefault().country && "MO" != Locale.getDefault().country) {
                if ("MY" != Locale.getDefault().country && "中國" != Locale.getDefault().displayCountry) {
                    // Locale scripts are title case ("Hant"), so compare without case
                    return if (Build.VERSION.SDK_INT < 21 || !"HANT".equals(Locale.getDefault().script, ignoreCase = true)) {
                        // Script lookups exist only from API 21, so below that the result is
                        // always false.
                        Build.VERSION.SDK_INT >= 21 && "繁體中文" == Locale.getDefault().displayScript
                    } else true
                }
                return true
            }
            return true
        }
    }


}
