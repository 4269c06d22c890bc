package com.app.model.protocol;

import com.app.model.protocol.bean.CommentOption;
import com.app.model.protocol.bean.User;

import java.util.List;

/**
 * What a finished call is rated with: the options to pick, the peer, the diamonds spent and the
 * call's length in seconds.
 */
public class CommentOptionListP extends BaseProtocol {
    private List<CommentOption> comment_options;
    /**
     * The other party of the call, not the logged-in user.
     */
    private User user;
    /**
     * Held as text; parse it before doing any arithmetic with it.
     */
    private String amount_diamond;
    /**
     * Seconds as a long, e.g. 125 is 2 minutes 5 seconds.
     */
    private long duration;

    public List<CommentOption> getComment_options() {
        return comment_options;
    }

    public void setComment_options(List<CommentOption> comment_options) {
        this.comment_options = comment_options;
    }

    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }

    public String getAmount_diamond() {
        return amount_diamond;
    }

    public void setAmount_diamond(String amount_diamond) {
        this.amount_diamond = amount_diamond;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }
}
