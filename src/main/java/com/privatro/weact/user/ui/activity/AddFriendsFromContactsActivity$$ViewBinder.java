/*
 * ButterKnife binder for the activity: bind finds the required view with id android.R.id.content
 * in the source, casts it and stores it in target.rootView; unbind sets rootView back to null.
 */
package com.privatro.weact.user.ui.activity;

import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;

public class AddFriendsFromContactsActivity$$ViewBinder<T extends AddFriendsFromContactsActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, android.R.id.content, "field 'rootView'");
    target.rootView = finder.castView(view, android.R.id.content, "field 'rootView'");
  }

  @Override public void unbind(T target) {
    target.rootView = null;
  }
}
