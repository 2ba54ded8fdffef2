// Stand-in for a part of the Android host that Robolectric leaves out: lets android.nfc's tag
// technologies (MifareClassic, MifareUltralight) connect, check and close through the NFC service,
// as on Android. Named in robolectric.properties, it takes the place of Robolectric's own shadow,
// which only keeps a flag and leaves the Tag unconnected.
package br.com.alvonia.easylayer.contactless;

import org.robolectric.annotation.Implements;

/**
 * With no methods of its own, the shadow leaves every BasicTagTechnology call to the framework's
 * code, which goes through the NFC service.
 */
@Implements(className = "android.nfc.tech.BasicTagTechnology")
public class ShadowTagTechnology {
}
