/*
 * Stand-in for SlideFragment of material-intro-screen (agency.tango.materialintroscreen), which no
 * registry this build reaches serves. One page of a MaterialIntroActivity: its colours and whether
 * the user may go on past it yet.
 */
package agency.tango.materialintroscreen;

import androidx.fragment.app.Fragment;

public abstract class SlideFragment extends Fragment {

    /** Colour resource of the page background. */
    public abstract int backgroundColor();

    /** Colour resource of the page's navigation buttons. */
    public abstract int buttonsColor();

    public boolean canMoveFurther() {
        return true;
    }
}
