/*
 * A DialogFragment with one invite button that closes the dialog and then calls whichever of two
 * optional listeners is set. Each listener is set through an overload of setInviteListener that
 * picks the field by the argument's type.
 */
package com.zaldenia.sdk.model.pointsmall;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.DialogFragment;

import com.zaldenia.sdk.R;

/**
 * Told the user has too few points for a gift, and offers to invite friends for more. Its invite
 * button calls whichever listener was set.
 */
public class PointsInviteDialog extends DialogFragment {

    public interface InviteListener {
        void onInvite();
    }

    public interface PointsInviteListener {
        void onShareInvite();
    }

    /**
     * The listeners live only in these fields, not in the fragment's arguments, so a fragment the
     * system recreates has neither set.
     */
    private InviteListener inviteListener;
    private PointsInviteListener pointsInviteListener;

    public void setInviteListener(InviteListener listener) {
        inviteListener = listener;
    }

    /**
     * This has the same name as the overload above, and the argument's type decides which field is
     * set. Neither setter clears the other, so both can be active at once.
     */
    public void setInviteListener(PointsInviteListener listener) {
        pointsInviteListener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.points_invite_dialog, container, false);
        view.findViewById(R.id.points_invite).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismisses first, then calls InviteListener before PointsInviteListener. With
                // both set both run, and with neither set the tap only closes the dialog.
                dismiss();
                if (inviteListener != null) {
                    inviteListener.onInvite();
                }
                if (pointsInviteListener != null) {
                    pointsInviteListener.onShareInvite();
                }
            }
        });
        return view;
    }
}
