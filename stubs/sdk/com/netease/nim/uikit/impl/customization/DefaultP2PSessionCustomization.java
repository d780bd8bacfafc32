// Stand-in for the NIM UIKit: the default look of a one-to-one chat (nothing customized), passed as an extra.
package com.netease.nim.uikit.impl.customization;

import java.io.Serializable;

public class DefaultP2PSessionCustomization implements Serializable {
}
