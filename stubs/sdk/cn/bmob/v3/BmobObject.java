// Stand-in for the Bmob cloud SDK's base row: object id, creation time and access list.
package cn.bmob.v3;

public class BmobObject {
    private String objectId;
    private String createdAt;
    private BmobACL ACL;

    public String getObjectId() {
        return objectId;
    }

    public void setObjectId(String objectId) {
        this.objectId = objectId;
    }

    /** Creation time as "yyyy-MM-dd HH:mm:ss". */
    public String getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(String createdAt) {
        this.createdAt = createdAt;
    }

    public void setACL(BmobACL acl) {
        this.ACL = acl;
    }
}
