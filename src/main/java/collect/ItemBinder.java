package collect;

import android.view.View;

import async.Resumable;

import base.UnitValue;

import java.util.Iterator;

/**
 * Binds a single view, or a whole item sequence, reporting completion through the continuation.
 */
public abstract class ItemBinder<T> {

    public abstract void bind(View view, Resumable continuation);

    public abstract Object bindAll(Iterator<? extends T> items, Resumable<? super UnitValue> continuation);
}
