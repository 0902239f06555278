// Stand-in for the face vendor's SDK (not available here): no licence key is issued.
package com.gardanex.faceRec;

public class HWFaceClient {

    public static final byte[] bpKeyCode = new byte[0];
}
