package com.belvedor.WMQSForDeliver;

/**
 * The API client that EasyEatApplication keeps in mApi.
 */
public class EasyEatAndroid extends EastEatSupport {
}
