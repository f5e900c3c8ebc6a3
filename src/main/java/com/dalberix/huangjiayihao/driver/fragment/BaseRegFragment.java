/*
 * Base for the registration step fragments. Each step reads and writes the RegManager singleton
 * fetched in onCreate, which carries the city, car, name and ID card from one step to the next. A
 * step moves on through switchFragment. Once the host activity is built, setCheck marks the radio
 * button that matches the current step.
 */
package com.dalberix.huangjiayihao.driver.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.widget.RadioGroup;

import com.dalberix.huangjiayihao.driver.R;
import com.dalberix.huangjiayihao.library.common.fragment.BaseFragment;
import com.dalberix.huangjiayihao.library.common.manager.RegManager;

public class BaseRegFragment extends BaseFragment {

    protected RegManager mRegManager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mRegManager = RegManager.getInstance();
    }

    /**
     * Swaps the activity's content container and pushes a back stack entry named by the fragment's
     * class string, so pressing back returns to the previous step with the reverse slide.
     */
    public void switchFragment(Fragment fragment) {
        getActivity().getSupportFragmentManager().beginTransaction()
                .setCustomAnimations(R.anim.push_in_right_to_left, R.anim.push_out_right_to_left,
                        R.anim.push_in_left_to_right, R.anim.push_out_left_to_right)
                .replace(R.id.content, fragment)
                .addToBackStack(fragment.getClass().toString()).commit();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setCheck();
    }


    /**
     * Needs exactly seven characters: one CJK ideograph, one uppercase letter, then five uppercase
     * letters, digits or underscores. A lowercase letter or a six-character plate fails the match,
     * and empty or null input gives false.
     */
    public static boolean isCarNumberNO(String carnumber) {
        String carNumRegex = "[\u4e00-\u9fa5]{1}[A-Z]{1}[A-Z_0-9]{5}";

        return TextUtils.isEmpty(carnumber) ? false : carnumber.matches(carNumRegex);
    }

    public void setCheck() {
        // Looks up the step indicator in the activity's view, which is why this runs from
        // onActivityCreated rather than onCreate.
        RadioGroup mRadioGroup = (RadioGroup) getActivity().findViewById(R.id.rg);

        if (this instanceof RegStep1Fragment) {

            mRadioGroup.check(R.id.rb1);
        }

        if (this instanceof RegStep2Fragment) {
            mRadioGroup.check(R.id.rb2);
        }

        if (this instanceof RegStep3Fragment) {
            mRadioGroup.check(R.id.rb3);
        }
    }
}
