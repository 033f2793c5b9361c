package ent.lynnshyu.elepiano.fx;

import ent.lynnshyu.elepiano.Global;

/**
 * Delay Plug-in for MIDI Java
 *
 */
public class Delay
{
   /**
    * At the fixed 22050 Hz rate used in setDelayInMs, 66150 samples hold 3 s. That is well above
    * the 800 ms maximum (17640 samples), so the read index never needs more than one wrap.
    */
   private static final int DELAY_BUFFER_SIZE = 66150; // 3.0 seconds
   public static final int DELAY_DELAY_MIN = 5; // in milliseconds
   public static final int DELAY_DELAY_MAX = 800; // in milliseconds
   public static final double DELAY_DRYWETMIXPERCENT_MIN = 0.0;
   public static final double DELAY_DRYWETMIXPERCENT_MAX = 60.0;
   public static final double DELAY_FEEDBACKPERCENT_MIN = 0.0;
   public static final double DELAY_FEEDBACKPERCENT_MAX = 85.0;

   private short[] delayBuffer;
   private double dryWetMixPercent;
   private double feedbackPercent;
   private int readIndex;
   private int writeIndex;
   private short outputSample;
   private short delayedSample;
   private double dryLevel;
   private double wetLevel;
   /**
    * Plugin activation flag
    */
   public boolean bypass;
   private float delayValue;
   private float feedbackValue;
   private float dryWetValue;

   /**
    * Constructor
    */
   public Delay()
   {
      // readIndex equals writeIndex here, so until a delay is set each read returns the sample
      // written a full buffer (3 s) earlier.
      this.delayBuffer = new short[Delay.DELAY_BUFFER_SIZE];
      this.bypass = true;
      this.readIndex = 0;
      this.writeIndex = 0;
   }

   private void setDryWetMixPercent(double percent)
   {
      percent = (percent < Delay.DELAY_DRYWETMIXPERCENT_MIN) ? Delay.DELAY_DRYWETMIXPERCENT_MIN : percent;
      this.dryWetMixPercent = (percent > Delay.DELAY_DRYWETMIXPERCENT_MAX) ? Delay.DELAY_DRYWETMIXPERCENT_MAX : percent;
   }

   private synchronized void setDelayInMs(int milliSeconds)
   {
      milliSeconds = (milliSeconds < Delay.DELAY_DELAY_MIN) ? Delay.DELAY_DELAY_MIN : milliSeconds;
      milliSeconds = (milliSeconds > Delay.DELAY_DELAY_MAX) ? Delay.DELAY_DELAY_MAX : milliSeconds;

      // Example: 402 ms gives (int)(0.402*22050) = 8864 samples.
      int delayInSamples = (int) (0.001*milliSeconds*Global.SAMPLE_RATE); // delay time in samples

      // Read trails write by the delay. Both then advance one slot per sample, so the gap stays
      // fixed. The index is wrapped before it is stored, as the audio thread may read it at once.
      int index = this.writeIndex - delayInSamples;

      if ( index < 0 ) index += Delay.DELAY_BUFFER_SIZE;
      this.readIndex = index;
   }

   private void setRawFeedbackPercent(double percent)
   {
      percent = (percent < Delay.DELAY_FEEDBACKPERCENT_MIN) ? Delay.DELAY_FEEDBACKPERCENT_MIN : percent;
      this.feedbackPercent = (percent > Delay.DELAY_FEEDBACKPERCENT_MAX) ? Delay.DELAY_FEEDBACKPERCENT_MAX : percent;
   }


   /**
    * delay effect value: Range 0.0 - 1.0
    * @param delayPercent - input value
    */
   public void setDelayPercent(float delayPercent)
   {
      this.delayValue = delayPercent;
      // Example: 0.5 maps to (int)(5 + 0.5*795) = 402 ms. Out-of-range input is clamped by
      // setDelayInMs.
      int delayInMs = (int) (Delay.DELAY_DELAY_MIN + delayPercent*(Delay.DELAY_DELAY_MAX - Delay.DELAY_DELAY_MIN));
      this.setDelayInMs(delayInMs);
   }

   /**
    * Returns delay effect value
    * @return delay value in %
    */
   public float getDelayPercent()
   {
      return this.delayValue;
   }

   /**
    * delay feedback value: Range 0.0 - 1.0
    * @param feedbackPercent - input value
    */
   public void setFeedbackPercent(float feedbackPercent)
   {
      this.feedbackValue = feedbackPercent;
      this.setRawFeedbackPercent(100.0f*feedbackPercent);
   }

   /**
    * Returns delay effect feedback factor
    * @return feedback value in %
    */
   public float getFeedbackPercent()
   {
      return this.feedbackValue;
   }


   /**
    * Dry/Wet mix. Range 0.0 - 1.0
    * @param mixPercent - input value
    */
   public void setDryWetPercent(float mixPercent)
   {
      this.dryWetValue = mixPercent;
      this.setDryWetMixPercent(100.0f*mixPercent);
   }

   /**
    * Returns Dry/Wet mix value
    * @return mix value in % (Dry/Wet)
    */
   public float getDryWetPercent()
   {
      return this.dryWetValue;
   }

   /**
    * Process one PCM encoded audio sample
    * @param sample
    * @return processed sample
    */
   public short processSample(short sample)
   {

      // While bypassed, neither index moves and the buffer keeps its old contents.
      if ( !this.bypass )
      {
         // The read happens before the write, so when the indices are equal the slot read is the
         // oldest one.
         this.delayedSample = this.delayBuffer[this.readIndex++];
         this.dryLevel = (100.0 - this.dryWetMixPercent)*sample/100.0;
         this.wetLevel = this.dryWetMixPercent*this.delayedSample/100.0;

         // Dry/wet is capped at 60%, so at least 40% of the input always reaches the output.
         this.outputSample = (short) (this.dryLevel + this.wetLevel);

         // What is stored includes the scaled echo, which gives repeats. Feedback is capped at
         // 85%, so each repeat is quieter. The cast narrows through int, so a sum outside the
         // short range wraps rather than saturating.
         sample = (short)(sample + delayedSample*feedbackPercent/100.0);
         this.delayBuffer[this.writeIndex++] = sample;

         // Wrapping after the post-increment keeps both indices in 0..DELAY_BUFFER_SIZE-1.
         this.readIndex %= Delay.DELAY_BUFFER_SIZE;
         this.writeIndex %= Delay.DELAY_BUFFER_SIZE;

         sample = this.outputSample;

      }

      return ( sample);

   }

   /** Process an array of PCM encoded audio samples
    *
    * @param buffer - Input buffer for data
    * @param bufferSize - amount of data to be processed
    */
   public void processSamples(short[] buffer, int bufferSize)
   {
      if ( !this.bypass )
      {

          for (int i=0; i<bufferSize; i++)
          {

            this.delayedSample = this.delayBuffer[this.readIndex++];
            this.dryLevel = (100.0 - this.dryWetMixPercent)*buffer[i]/100.0;
            this.wetLevel = this.dryWetMixPercent*this.delayedSample/100.0;
            this.outputSample = (short) (this.dryLevel + this.wetLevel);

            // buffer[i] briefly holds the feedback sum to be stored. It is overwritten with the
            // mixed output below.
            buffer[i] = (short)(buffer[i] + delayedSample*this.feedbackPercent/100.0);

            this.delayBuffer[this.writeIndex++] = buffer[i];

            this.readIndex %= Delay.DELAY_BUFFER_SIZE;
            this.writeIndex %= Delay.DELAY_BUFFER_SIZE;

            buffer[i] = this.outputSample;

          }
      }
   }
}
