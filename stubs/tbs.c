/* Plain stand-in for the native "tbs" library (not served anywhere): empty, built into libtbs.so so System.loadLibrary("tbs") loads. */
