package ent.lynnshyu.elepiano.fx;

import ent.lynnshyu.elepiano.Global;

/**
 * Phaser Plug-In for MIDI Java
 *
 */
public class Phaser
{
   public static final double PHASER_SWEEPRATE_MIN_HZ = 0.20;
   public static final double PHASER_SWEEPRATE_MAX_HZ = 1.50;
   public static final int PHASER_SWEEPRANGE_MIN = 1; // in octaves
   public static final int PHASER_SWEEPRANGE_MAX = 7; // in octaves
   public static final double PHASER_FEEDBACKPERCENT_MIN = 20.0;
   public static final double PHASER_FEEDBACKPERCENT_MAX = 80.0;
   public static final double PHASER_DRYWETMIXPERCENT_MIN = 0.0;
   public static final double PHASER_DRYWETMIXPERCENT_MAX = 100.0;


   /**
    * This is the low end of the sweep; with the default 4 octaves it rises to 1600 Hz.
    */
   private static final double PHASER_BASE_FREQUENCY = 100;

   private double sweepRate;
   private double wp;
   private double minWp;
   private double maxWp;
   private double step;	// value of one step
   private double currentStep; // either step or 1/step

   private int sweepRangeInOctaves; // default value = 4;

   private double feedbackPercent;
   private double dryWetMixPercent;
   private double prevIn1;
   private double prevIn2;
   private double prevIn3;
   private double prevIn4;
   private double thisOut1;
   private double thisOut2;
   private double thisOut3;
   private double thisOut4;
   /**
    * Plugin activation flag
    */
   public boolean bypass;
   private float feedbackValue;
   private float dryWetValue;

   private float sweepRateValue;

   /**
    * Constructor
    */
   public Phaser()
   {
      this.bypass = true;
      // The sweep rate is still 0 here, so initialize sets step to 1 and wp stays put until
      // setSweepRatePercent is called. Feedback and dry/wet also stay 0, below their setter
      // minimums, until set.
      this.setSweepRangeInOctaves(4);
   }

   private void setDryWetMixPercent(double percent)
   {
      percent = (percent < Phaser.PHASER_DRYWETMIXPERCENT_MIN) ? Phaser.PHASER_DRYWETMIXPERCENT_MIN : percent;
      this.dryWetMixPercent = (percent > Phaser.PHASER_DRYWETMIXPERCENT_MAX) ? Phaser.PHASER_DRYWETMIXPERCENT_MAX : percent;
   }

   private void setSweepRate(double rate)
   {
      rate = (rate < Phaser.PHASER_SWEEPRATE_MIN_HZ) ? Phaser.PHASER_SWEEPRATE_MIN_HZ : rate;
      this.sweepRate = (rate > Phaser.PHASER_SWEEPRATE_MAX_HZ) ? Phaser.PHASER_SWEEPRATE_MAX_HZ : rate;

      this.initialize();
   }

   private void setSweepRangeInOctaves(int rangeInOctaves)
   {
      rangeInOctaves = (rangeInOctaves < Phaser.PHASER_SWEEPRANGE_MIN) ? Phaser.PHASER_SWEEPRANGE_MIN : rangeInOctaves;

      this.sweepRangeInOctaves = (rangeInOctaves > Phaser.PHASER_SWEEPRANGE_MAX) ? Phaser.PHASER_SWEEPRANGE_MAX : rangeInOctaves;

      this.initialize();
   }

   private void setFeedbackPercent(double percent)
   {
      percent = (percent < Phaser.PHASER_FEEDBACKPERCENT_MIN) ? Phaser.PHASER_FEEDBACKPERCENT_MIN : percent;
      this.feedbackPercent = (percent > Phaser.PHASER_FEEDBACKPERCENT_MAX) ? Phaser.PHASER_FEEDBACKPERCENT_MAX : percent;
   }

   /**
    * Any rate or range change restarts the sweep at minWp, moving upward.
    */
   private void initialize()
   {
      // base frequency as angular frequency per sample at 22050 Hz
      this.minWp = 2*Math.PI*Phaser.PHASER_BASE_FREQUENCY/Global.SAMPLE_RATE;
      this.wp = this.minWp;

      double freqRange = Math.pow(2.0, this.sweepRangeInOctaves);

      this.maxWp = this.minWp*freqRange;

      // Multiplying by step for 11025/sweepRate samples covers the whole range, so up and down
      // together take 1/sweepRate seconds at 22050 Hz. Example: 0.2 Hz gives 55125 samples per
      // half sweep.
      this.currentStep = this.step = Math.pow(freqRange, this.sweepRate/11025.0);
   }

   /**
    * Phaser sweep rate value: Range 0.0 - 1.0 (0.20 - 1.50Hz)
    * @param rate - input value
    */
   public void setSweepRatePercent(float rate)
   {
      this.sweepRateValue = rate;
      // Example: 0.5 maps to 0.2 + 0.5*1.3 = 0.85 Hz.
      double rateHz = Phaser.PHASER_SWEEPRATE_MIN_HZ + rate*(Phaser.PHASER_SWEEPRATE_MAX_HZ - Phaser.PHASER_SWEEPRATE_MIN_HZ);
      this.setSweepRate(rateHz);
   }

   /**
    * Returns Phaser sweep rate
    * @return sweep rate in %
    */
   public float getSweepRatePercent()
   {
      return this.sweepRateValue;
   }

   /**
    * Phaser sweep feedback value: Range 0.0 - 1.0
    * @param feedback - input value
    */
   public void setSweepFeedbackPercent(float feedback)
   {
      this.feedbackValue = feedback;
      this.setFeedbackPercent(100.0f*feedback);
   }

   /**
    * Returns Phaser feedback value
    * @return feedback value in %
    */
   public float getSweepFeedbackPercent()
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

   /** Process an array of PCM encoded audio samples
    *
    * @param buffer - Input buffer for data
    * @param bufferSize - amount of data to be processed
    */
   public void processSamples(short[] buffer, int bufferSize)
   {
      // processSample checks bypass again, so each result matches a direct call.
      if ( !this.bypass )
      {
          for (int i=0; i<bufferSize; i++)
          {
            buffer[i] = this.processSample( buffer[i]);
          }
      }
   }

   /**
    * Process one PCM encoded audio sample
    * @param shortSample
    * @return processed sample
    */
   public short processSample(short shortSample)
   {
      if ( !this.bypass )
      {

         double sample = shortSample/32767.0;

         // First-order allpass coefficient. For the default 4 octaves, wp runs about
         // 0.0285..0.456, giving A about 0.94 down to 0.37.
         double A = (1.0 - this.wp)/(1.0 + this.wp);

         // first filter stage
         double inSample = sample + (this.feedbackPercent*this.thisOut4)/100.0;

         // thisOut4 used in inSample is still the previous sample's output, so feedback lags one
         // sample. Each stage computes A*(input + its last output) minus its last input.
         this.thisOut1 = A*(this.thisOut1 + inSample) - this.prevIn1;
         this.prevIn1  = inSample;

         // second filter stage
         this.thisOut2 = A*(this.thisOut1 + this.thisOut2) - this.prevIn2;
         // Each later stage takes the new output of the stage before it as input.
         this.prevIn2  = this.thisOut1;

         // third filter stage
         this.thisOut3 = A*(this.thisOut2 + this.thisOut3) - this.prevIn3;
         this.prevIn3  = this.thisOut2;

         // final filter stage
         this.thisOut4 = A*(this.thisOut3 + this.thisOut4) - this.prevIn4;
         this.prevIn4  = this.thisOut3;

         double dryLevel = (100.0 - this.dryWetMixPercent)*sample/100.0;
         double wetLevel = (this.dryWetMixPercent*this.thisOut4)/100.0;

         double outSample = dryLevel + wetLevel;

         // Clamping to ±1 keeps the final cast inside the short range.
         if ( outSample > 1.0 )
         {
            outSample = 1.0;
         }
         else
         if ( outSample < -1.0 )
         {
            outSample = -1.0;
         }

         // The direction check follows the multiply, so wp can pass maxWp or minWp by one step
         // before reversing.
         this.wp *= this.currentStep;

         if ( this.wp > this.maxWp )
            this.currentStep = 1.0/this.step;
         else
         if ( this.wp < this.minWp )
            this.currentStep = this.step;

         return( (short)(32767.0*outSample));
      }
      else return shortSample;

   }
}
