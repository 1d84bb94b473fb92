/*
 * Declares an activity that adds nothing to AppCompatActivity.
 */
package com.veltevik.collabo;

import androidx.appcompat.app.AppCompatActivity;

public class SignOutActivity extends AppCompatActivity
{
}
