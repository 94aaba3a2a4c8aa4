package app.res;

import com.rennenia.kidspuzzleanimals.R;

public final class ResourceAnimations {
    public static final int splash_animation = R.anim.splash_animation;
}
