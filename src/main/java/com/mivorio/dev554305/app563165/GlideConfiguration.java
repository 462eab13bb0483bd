package com.mivorio.dev554305.app563165;

import unnamed.oq;
import unnamed.pd;
import unnamed.us;

/**
 * Only this one field is set; all other options keep their values.
 */
public class GlideConfiguration implements us {
  @Override
	public final void a(oq options) {
    options.g = pd.PREFER_ARGB_8888;
  }
}
