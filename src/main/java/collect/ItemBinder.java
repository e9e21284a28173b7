/*
 * Abstract binder whose methods take a Kotlin Continuation. One binds a single view and the other
 * binds every item from an iterator.
 */
package collect;

import android.view.View;

import kotlin.coroutines.Continuation;

import kotlin.Unit;

import java.util.Iterator;

public abstract class ItemBinder<T> {

    public abstract void bind(View view, Continuation continuation);

    public abstract Object bindAll(Iterator<? extends T> items, Continuation<? super Unit> continuation);
}
