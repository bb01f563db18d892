/*
 * Adds nothing to java.net.CookieManager, so it behaves as the standard manager.
 */
package com.prinoto.ehrapp.plus;

import java.net.CookieManager;

public class MycookieManger extends CookieManager {
}
