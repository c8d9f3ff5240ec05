/*
 * Process-wide count of open modal windows. The listener hears onModalPresenting when the count
 * leaves zero and onModalDismissed when it returns to zero, so nested modals produce a single
 * pair.
 */
package com.bellemex.internal.ad;

import com.bellemex.internal.interfaces.ModalWindowEventListener;

import java.util.concurrent.atomic.AtomicInteger;

public class ModalTracker
{
	private ModalWindowEventListener listener;

	private final AtomicInteger openCount = new AtomicInteger();

	private static ModalTracker instance = new ModalTracker();

	private ModalTracker()
	{
	}

	public static ModalTracker getInstance()
	{
		return instance;
	}

	public void beginModal()
	{
		if (openCount.get() == 0)
		{
			if (listener != null)
			{
				listener.onModalPresenting(this);
			}
		}
		openCount.incrementAndGet();
	}

	public void endModal()
	{
		// Each endModal must pair with an earlier beginModal for the zero check to line up.
		openCount.decrementAndGet();

		if (openCount.get() == 0)
		{
			if (listener != null)
			{
				listener.onModalDismissed(this);
			}
		}
		
	}
}
