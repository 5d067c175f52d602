/*
 * Shows a fixed description of the app in its own layout and sets the host activity's header so
 * that only a text back button is visible and the title is blank. The fragment listens to that
 * button itself, and a click on it pops the back stack to return to the previous screen.
 */
package com.example.filmmessager.view.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.example.filmmessager.R;
import com.example.filmmessager.common.exception.ExceptionHelper;
import com.example.filmmessager.view.activities.MainActivity;

//关于App
public class IntroduceFragment extends Fragment implements View.OnClickListener
{

    @SuppressWarnings("deprecation")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.fragment_about_introduce, container, false);

        try
        {
            // Empties the activity's realtabcontent frame before this view is returned. The cast
            // assumes the host is a MainActivity. Any failure in this block goes to
            // ExceptionHelper, and the inflated view is still returned.
            FrameLayout frameLayout = (FrameLayout) ((MainActivity) getActivity()).findViewById(R.id.realtabcontent);
            frameLayout.removeAllViews();

            ViewGroup parent = (ViewGroup) view.getParent();
            if (parent != null)
            {
                parent.removeAllViewsInLayout();
            }

            ((MainActivity) getActivity()).showHideLeftBtn(View.VISIBLE, "返回", this);
            ((MainActivity) getActivity()).showHideLeftImage(View.GONE, 0, null);
            ((MainActivity) getActivity()).showHideRightBtn(View.GONE, "保存", null);
            ((MainActivity) getActivity()).showHideRightImage(View.GONE, 0, null);
            ((MainActivity) getActivity()).setTitle("");

            TextView tv = (TextView) view.findViewById(R.id.mContent);
            tv.setText("《佳影有约》APP是一款以电影为主题的全新社交软件，在这里您可以找到其他电影爱好者并进行互动交流，一起观看电影。");
        }
        catch (Exception e)
        {
            ExceptionHelper.DealException(getActivity(), e);
        }

        return view;
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            // Only the header's left text button is handled here; clicks with any other id have no
            // effect.
            case R.id.btnTextLeft:
                getActivity().getSupportFragmentManager().popBackStack();
                break;
        }
    }

}
