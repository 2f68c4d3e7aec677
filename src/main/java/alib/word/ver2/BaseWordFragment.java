package alib.word.ver2;

import androidx.fragment.app.Fragment;

/**
 * The word card shown by the main screen.
 */
public abstract class BaseWordFragment extends Fragment {
}
