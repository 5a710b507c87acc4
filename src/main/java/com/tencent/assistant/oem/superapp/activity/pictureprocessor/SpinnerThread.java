/*
 * Runs the loop behind LoadingSpinnerView: while the view's spinning flag is set, it advances the
 * rotation by 60 degrees and sleeps 200 ms, so six steps make a turn in about 1.2 s.
 */
package com.tencent.assistant.oem.superapp.activity.pictureprocessor;

class SpinnerThread extends Thread
{

    final LoadingSpinnerView spinner;

    SpinnerThread(LoadingSpinnerView spinner)
    {
        this.spinner = spinner;
    }

    public void run()
    {
        // stopSpin clears the flag and interrupts. An interrupted sleep throws into the catch, and
        // this check then ends the loop.
        while (spinner.spinning)
        {
            try
            {
                spinner.advanceRotation();
                Thread.sleep(200);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    }
}
