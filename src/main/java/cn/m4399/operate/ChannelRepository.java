package cn.m4399.operate;

import android.content.Context;

import cn.m4399.operate.recharge.model.ChannelInfo;

/**
 * The recharge channels, read from the string-array m4399_rec_channels ("id|name" items).
 */
public class ChannelRepository {
    /**
     * @return The channel with that id, or null when there is none.
     */
    public static ChannelInfo findChannel(int id) {
        Context context = AppContext.get();
        int arrayId = context.getResources().getIdentifier("m4399_rec_channels", "array",
            context.getPackageName());
        for (String item : context.getResources().getStringArray(arrayId)) {
            String[] parts = item.split("\\|", 2);
            if (Integer.parseInt(parts[0]) == id) {
                return new ChannelInfo(parts[1]);
            }
        }
        return null;
    }
}
