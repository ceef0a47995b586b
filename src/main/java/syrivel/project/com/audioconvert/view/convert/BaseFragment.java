/*
 * Base for the app's screens. It runs initViews once the view exists, tracks whether the fragment
 * is stopped, and offers add and replace transactions into the R.id.lnMain container with shared
 * slide animations. Because onViewCreated calls initViews right after the view is created,
 * subclasses can look up their views through findView there. isStopped picks the commit variant,
 * so a transaction started after onStop does not throw.
 */
package syrivel.project.com.audioconvert.view.convert;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.IdRes;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.tool.mp3converter.video.mp3.converter.mediaconverter.R;

public abstract class BaseFragment extends Fragment {

    private Context context=null;

    /**
     * True between onStop and the next onResume; it is public, so other code may read it.
     */
    public boolean isStopped=false;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Kept for the life of the object; nothing here clears it on detach.
        this.context = context;
    }

    @Override
    public void onStop() {
        super.onStop();
        isStopped=true;
    }

    @Override
    public void onResume() {
        super.onResume();
        isStopped=false;
    }

    // Prefer the context captured in onAttach
    @Override
    public Context getContext() {
        // As a result, getContext keeps returning the attached context after onDetach, where
        // Fragment's own getContext would return null.
        if(context != null)
            return context;
        return super.getContext();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs each time a view is created, including when the fragment returns from the back
        // stack with a new view.
        initViews();
    }

    /**
     * Adds the fragment on top of whatever is in R.id.lnMain and leaves the current fragment's
     * view underneath; Back pops it.
     */
    public  void addFragment(BaseFragment fragment){
        final FragmentTransaction ft = requireActivity()
            .getSupportFragmentManager().beginTransaction();
        ft
            .setCustomAnimations(R.anim.animation_left_to_right,
                R.anim.animation_right_to_left,
                R.anim.animation_left_to_right,
                R.anim.animation_right_to_left)
            .add(R.id.lnMain,fragment)
            .addToBackStack(null);
        // After onStop the state may already be saved, and commit would then throw
        // IllegalStateException. commitAllowingStateLoss commits anyway, but the transaction can
        // be lost if the activity is recreated.
        if(isStopped){
            ft.commitAllowingStateLoss();
        }
        else{
            ft.commit();
        }
    }
    /**
     * Uses the same animations and back-stack entry as addFragment, but removes the fragments in
     * R.id.lnMain first. The current view is therefore destroyed until Back is pressed.
     */
    public  void replaceFragment(BaseFragment fragment){
        final FragmentTransaction ft = requireActivity()
            .getSupportFragmentManager().beginTransaction();
        ft
            .setCustomAnimations(R.anim.animation_left_to_right,
                R.anim.animation_right_to_left,
                R.anim.animation_left_to_right,
                R.anim.animation_right_to_left)
            .replace(R.id.lnMain,fragment)
            .addToBackStack(null);
        if(isStopped){
            ft.commitAllowingStateLoss();
        }
        else{
            ft.commit();
        }
    }


    public abstract void initViews();

    public <T extends View> T findView(@IdRes int id) {
        // getView is null before onCreateView returns a view and after the view is destroyed, so
        // call this only between onViewCreated and onDestroyView.
        return getView().findViewById(id);
    }
}
