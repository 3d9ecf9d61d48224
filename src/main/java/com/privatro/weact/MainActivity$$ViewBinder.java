package com.privatro.weact;

import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;

/**
 * Fills rootView with the window's content view; findRequiredView fails when that view is absent,
 * and unbind clears it.
 */
public class MainActivity$$ViewBinder<T extends MainActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = (View) finder.findRequiredView(source, android.R.id.content, "field 'rootView'");
    target.rootView = (ViewGroup) finder.castView(view, android.R.id.content, "field 'rootView'");
  }

  @Override public void unbind(T target) {
    target.rootView = null;
  }
}
