/*
 * Jump entry preset with a fixed internal deep link. A params object in config replaces that link,
 * or empties it when it has no jumpUrl key.
 */
package app.assistant.item;

import com.jaltaro.assistanttouch.AppResources;

public class MoreItem extends JumpItem {
    public MoreItem() {
        sort = 2;
        funcType = "2";
        iconRes = AppResources.DrawableRes.at_item_more;
        titleRes = AppResources.StringRes.at_more;
        uid = "2";

        jumpUrl = "partnerapp://gameshare.example/8?inner_func_type=28&portal=atsdk&main_tab_name=navi_game&channel_id=game";
    }
}
