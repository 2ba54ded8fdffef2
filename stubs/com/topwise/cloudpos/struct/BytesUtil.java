// Stand-in for the Topwise byte helpers (a device library, not served): the member its callers use,
// handed on to libdal's own HexUtil.
package com.topwise.cloudpos.struct;

import br.com.alvonia.libdal.util.HexUtil;

public class BytesUtil {
    public static String bytes2HexString(byte[] data) {
        return HexUtil.bytesToHexString(data);
    }
}
