/*
 * Holder of two-character string codes for WiFi device base types and relay sub-types, compared as
 * text.
 */
package com.soldanix.bean.base;

public final class Constant {

    /**
     * Private, so the class serves only as a namespace for these constants.
     */
    private Constant() {

    }

    /**
     * WIF继电器大类型
     */
    public static final String WIFI_RELAY_BASE_TYPE = "C0";
    public static final String WIFI_CV4_BASE_TYPE = "41";

    /**
     * WIF继电器二合一类型
     */
    public static final String WIFI_RELAY_SUB_BASE_TYPE_ONE = "01";
    /**
     * WIF继电器二类型
     */
    public static final String WIFI_RELAY_SUB_BASE_TYPE_TWO = "02";
    /**
     * WIF继电器四合一类型
     */
    public static final String WIFI_RELAY_SUB_BASE_TYPE_FOUR = "04";
    /**
     * WIF继电器九合一类型
     */
    public static final String WIFI_RELAY_SUB_BASE_TYPE_NINE = "09";


    public static final String WIFI_SPI_BASE_TYPE = "42";
    //WIFI设备中DMX的大类型
    public static final String WIFI_DMX_BASE_TYPE = "44";

}
