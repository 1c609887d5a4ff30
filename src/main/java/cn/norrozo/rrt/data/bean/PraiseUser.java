/*
 * Turns the four praise types into one type by copying userId and userName, so praises from
 * different sources can share a list.
 */
package cn.norrozo.rrt.data.bean;

/**
 * A user who praised a dynamic; praises compare by userId, so one user counts once.
 */
public class PraiseUser extends LogItem {
    public long userId;
    public String userName;

    public PraiseUser() {
    }

    public PraiseUser(ClassDynamicPraise praise) {
        this.userId = praise.userId;
        this.userName = praise.userName;
    }

    public PraiseUser(ClassPhotoPraise praise) {
        this.userId = praise.userId;
        this.userName = praise.userName;
    }

    public PraiseUser(SchoolLogPraise praise) {
        this.userId = praise.userId;
        this.userName = praise.userName;
    }

    public PraiseUser(SdkPraiseUser praise) {
        this.userId = praise.userId;
        this.userName = praise.userName;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Uses getClass rather than instanceof, so a subclass instance never equals a plain
        // PraiseUser.
        if (o == null || getClass() != o.getClass()) return false;
        return userId == ((PraiseUser) o).userId;
    }

    @Override
    public int hashCode() {
        // Folds the 64-bit id into 32 bits as Long.hashCode does: id 5 gives 5, and id 2^32+1
        // gives 0.
        return (int) (userId ^ (userId >>> 32));
    }
}
