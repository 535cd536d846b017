/*
 * Adds callbacks for a magnetic-stripe swipe result and for a cancelled card-reader open to the
 * EMV controller listener.
 */
package com.dalvonor.kuaishua.menu.reader.bluetooth;

import com.newland.mtype.module.common.emv.EmvControllerListener;
import com.newland.mtype.module.common.swiper.SwipResult;

public interface TransferListener extends EmvControllerListener {
	public void onSwipMagneticCard(SwipResult result);
	public void onOpenCardreaderCanceled();
	
}
