/*
 * Alias of the SDK's dial-out status listener that adds no methods.
 */
package meeting.confcloud.cn.bizaudiosdk;

import us.zoom.sdk.DialOutStatusListener;

public interface BizDialOutListener extends DialOutStatusListener {
}
