/*
 * Stand-in for the WAMS ad mediation library's handle on a loaded start ad.
 */
package com.wamslib.manager;

public class ProviderManager {
}
