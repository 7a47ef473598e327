// Stand-in for the Bmob cloud SDK's access list: the users allowed to read and to write a row.
package cn.bmob.v3;

import java.util.HashSet;
import java.util.Set;

public class BmobACL {
    private final Set<String> mRead = new HashSet<>();
    private final Set<String> mWrite = new HashSet<>();

    public void setReadAccess(BmobUser user, boolean allowed) {
        set(mRead, user, allowed);
    }

    public void setWriteAccess(BmobUser user, boolean allowed) {
        set(mWrite, user, allowed);
    }

    private static void set(Set<String> set, BmobUser user, boolean allowed) {
        if (allowed) {
            set.add(user.getObjectId());
        } else {
            set.remove(user.getObjectId());
        }
    }
}
