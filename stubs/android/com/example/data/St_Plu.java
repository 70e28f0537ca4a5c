// Stand-in for the Aclas scale SDK's com.example.data.St_Plu (the vendor's jar is not served):
// one PLU (price look-up) record of the scale, its index and its unit price.
package com.example.data;

public class St_Plu {
    public int m_iIndex;
    public int m_iPrice;

    public St_Plu() {
    }

    public St_Plu(int index) {
        m_iIndex = index;
    }
}
