// Stand-in for the Aclas scale SDK's com.example.data.St_PSData (the vendor's jar is not served).
// The SDK's files in the tree (com.example.scaler) use it as the holder of a scale data dump and
// call decode(...) on the encoded text of their log lines; decode returns its argument as it is
// (nothing is decoded here).
package com.example.data;

import java.util.ArrayList;
import java.util.List;

public class St_PSData {
    /** The PLU records read from the scale. */
    public final List<St_Plu> m_pluList = new ArrayList<>();

    public static String decode(String text) {
        return text;
    }
}
