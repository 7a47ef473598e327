// Stand-in for the Bmob cloud (not served by any registry): result of a cloud function call.
package cn.bmob.v3.listener;

import cn.bmob.v3.exception.BmobException;

public abstract class CloudCodeListener {
    public abstract void done(Object result, BmobException e);
}
