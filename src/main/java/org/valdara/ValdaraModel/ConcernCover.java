package org.valdara.ValdaraModel;

import java.util.List;

/**
 * A page of posts by the users one follows.
 */
public class ConcernCover {

    private List<ConcernItem> list;

    public List<ConcernItem> getList() {
        return list;
    }

    public void setList(List<ConcernItem> list) {
        this.list = list;
    }

    /**
     * A post (album) with its author's profile, as in the information feed, plus the author's
     * verification and membership.
     */
    public static class ConcernItem extends InformationCover.AlbumInfo {
        private boolean vertify;
        private int memberStatus;

        public boolean getVertify() {
            return vertify;
        }

        public void setVertify(boolean vertify) {
            this.vertify = vertify;
        }

        public int getMemberStatus() {
            return memberStatus;
        }

        public void setMemberStatus(int memberStatus) {
            this.memberStatus = memberStatus;
        }
    }
}
