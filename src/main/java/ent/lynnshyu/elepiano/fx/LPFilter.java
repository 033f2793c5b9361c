package ent.lynnshyu.elepiano.fx;

import ent.lynnshyu.elepiano.Global;

/**
 * LP Filter plug-in for MIDI Java
 *
 */
public class LPFilter
{
   public final static double MIN_CUTOFF = 60;
   public final static double MAX_CUTOFF = 8000;
   public final static double MIN_RESONANCE = 0.12;
   public final static double MAX_RESONANCE = 0.30;

   private double k;
   private double p;
   private double r;
   private double x;
   private double oldx;
   private double oldy1;
   private double oldy2;
   private double oldy3;
   private double y1;
   private double y2;
   private double y3;
   private double y4;
   private double cutoff;
   private double resonance;
   /**
    * Filter activation flag
    */
   public boolean bypass;
   private float cutoffValue;
   private float resonanceValue;


   /**
    * Constructor
    */
   public LPFilter()
   {
      this.bypass = true;
   }

   /**
    * Only the cutoff is clamped; setResonance takes its value as given.
    */
   private void setCutoffFrequencyInHz(double frequency)
   {
      frequency = (frequency < LPFilter.MIN_CUTOFF) ? LPFilter.MIN_CUTOFF : frequency;

      this.cutoff = (frequency > LPFilter.MAX_CUTOFF) ? LPFilter.MAX_CUTOFF : frequency;

      this.recalculate();
   }

   private void setResonance(double resonance)
   {
      this.resonance = resonance;
      this.recalculate();
   }

   /**
    * Filter frequency cutoff value: Range 0.0 - 1.0
    * 0 : 60 Hz
    * 1 : 8000Hz
    * @param cutoffPercent - input value
    */
   public void setFilterCutoffPercent(float cutoffPercent)
   {
      this.cutoffValue = cutoffPercent;
      // Example: 0.5 maps to 60 + 0.5*7940 = 4030 Hz.
      double cutoffInHZ = LPFilter.MIN_CUTOFF + cutoffPercent*(LPFilter.MAX_CUTOFF - LPFilter.MIN_CUTOFF);
      this.setCutoffFrequencyInHz(cutoffInHZ);
   }

   /**
    * Returns LP Filter current cutoff value
    * @return filter cutoff value in %
    */
   public float getFilterCutoffPercent()
   {
      return this.cutoffValue;
   }

   /**
    * Filter frequency resonance value: Range 0.0 - 1.0
    * @param resonancePercent - input value
    */
   public void setFilterResonancePercent(float resonancePercent)
   {
      this.resonanceValue = resonancePercent;
      double resonanceRawValue = LPFilter.MIN_RESONANCE + resonancePercent*(LPFilter.MAX_RESONANCE - LPFilter.MIN_RESONANCE);
      this.setResonance(resonanceRawValue);
   }

   /**
    * Returns LP Filter current resonance value
    * @return filter resonance value in %
    */
   public float getFilterResonancePercent()
   {
      return this.resonanceValue;
   }

   /**
    * Only the setters call this. Until both have run, p, k and r keep their default of 0.
    */
   private void recalculate()
   {
      double q;
      double qdash;

      // Frequency & amplitude correction
      q = 2*cutoff/Global.SAMPLE_RATE;
      // Example: 8000 Hz gives q = 0.7256, p ≈ 0.8849, k ≈ 0.7698.
      p = (1.8 - 0.8*q)*q;
      k = (p + p - 1.0);

      // qdash grows as p falls, so the correction factor on resonance rises as the cutoff goes
      // down.
      qdash = (1.0 - p)*1.386249;

      // Resonance correction
      r = this.resonance*(12.0 + qdash*qdash + 6.0*qdash)/(12.0 + qdash*qdash - 6.0*qdash);

   }


   /**
    * Process one PCM encoded audio sample
    * @param sample
    * @return processed sample
    */
   public short processSample(short sample)
   {
       double value;

       if (!this.bypass)
       {
           // process input

           this.x = sample/32767.0;


           // The last output, scaled by r, is fed back against the input; this produces the
           // resonance.
           this.x -= r*y4;

           // Four cascaded one-pole filters (bilinear transform)

           this.y1 = x*p + oldx*p - k*y1;
           this.y2 = y1*p + oldy1*p - k*y2;
           this.y3 = y2*p + oldy2*p - k*y3;
           this.y4 = y3*p + oldy3*p - k*y4;

           // Clipping band-limited sigmoid

           y4 -= (y4*y4*y4)/6.0;

           // Previous values are saved only after all four stages ran, since each stage above
           // needs the last sample's values.
           this.oldx = x;
           this.oldy1 = y1;
           this.oldy2 = y2;
           this.oldy3 = y3;

           value = y4 * 32767.0;      // restore sample value

           // The sigmoid does not bound y4, and the cast narrows through int, so values beyond the
           // short range wrap.
           sample = (short) value;
       }

       return sample;
   }

   /** Process a batch of samples
    *
    * @param buffer - Input buffer for data
    * @param bufferSize - amount of data to be processed
    */
   public void processSamples(short[] buffer, int bufferSize)
   {
       if ( !this.bypass)
       {
           for (int i=0; i<bufferSize; i++)
           {
             // processSample checks bypass again, so each result matches a direct call.
             buffer[i] = this.processSample( buffer[i]);
           }
       }
   }

}
