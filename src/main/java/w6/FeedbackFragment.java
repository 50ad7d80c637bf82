/*
 * Runs as a page inside MainActivity. When its view is created it sets the activity title and
 * wires the send button, and a click checks the message before handing it to
 * MainActivity.sendEmail.
 */
package w6;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import app.dradevan.base.BaseFragment;

import com.prilavex.dradevan.R;
import com.prilavex.dradevan.activity.MainActivity;
import com.prilavex.dradevan.widget.CustomButton;
import com.prilavex.dradevan.widget.CustomEdittext;

/**
 * Feedback form opened over home: the message goes out by email, as the contact item sends it.
 */
public class FeedbackFragment extends BaseFragment {
    private CustomEdittext messageEdit;
    private CustomButton sendButton;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_feedback, container, false);
    }

    @Override
    public void onViewCreated(View view) {
        ((MainActivity) getActivity()).setTitle(R.string.menu_feedback, true);
        messageEdit = (CustomEdittext) findView(R.id.fragment_feedback_edt_message, view);
        sendButton = (CustomButton) findView(R.id.fragment_feedback_btn_send, view);
        sendButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Only the send button has this listener, so any click here is a send. Trimming makes a
        // message of spaces count as empty, which shows the toast instead.
        String message = messageEdit.getText().toString().trim();
        if (message.isEmpty()) {
            Toast.makeText(getActivity(), R.string.feedback_empty, Toast.LENGTH_SHORT).show();
        } else {
            ((MainActivity) getActivity()).sendEmail(message);
        }
    }
}
