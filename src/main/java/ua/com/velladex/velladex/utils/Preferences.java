/*
 * Activity subclass exposing an Update hook that takes a UserProfile.
 */
package ua.com.velladex.velladex.utils;

import android.app.Activity;

public class Preferences extends Activity
{
    public void Update(UserProfile up)
    {
    }
}
