package ent.lynnshyu.elepiano.fx;

import ent.lynnshyu.elepiano.Global;

/**
 * Parametric Equalizer Plug-in for MIDI Java
 *
 */
public class ParametricEQ
{
   /**
    * These bounds are used only by the percent setters and getters. The raw setters and the
    * three-argument constructor take values unclamped.
    */
   public final static float minQ = 0.33f;
   public final static float maxQ = 12;
   public final static float minFreq = 20;
   public final static float maxFreq = 11000;
   public final static float minGain = -12;
   public final static float maxGain = 12;

   private float frequency;
   private float gain;
   private float q;

   private float a0;
   private float a1;
   private float a2;
   private float b0;
   private float b1;
   private float b2;
   private float xm1;
   private float xm2;
   private float ym1;
   private float ym2;
   /**
    * Plugin activation flag
    */
   public boolean bypass;

   /**
    * Constructor
    */
   public ParametricEQ()
   {
      // 5510 Hz is about a quarter of 22050, so omega is close to π/2.
      this.frequency = 5510;
      this.gain = 0;
      this.q = 6.165F;

      this.xm1 = 0;
      this.xm2 = 0;
      this.ym1 = 0;
      this.ym2 = 0;
      this.bypass = true;

      // Coefficients depend on all three parameters, so every setter recalculates.
      this.recalculate();
   }

   /**
    * Constuctor
    * @param frequency - center frequency for filter
    * @param gain - in dBs
    * @param q - "quality" factor
    */
   public ParametricEQ(float frequency,float gain,float q)
   {
      this.frequency = frequency;
      this.gain = gain;
      this.q = q;

      this.xm1 = 0;
      this.xm2 = 0;
      this.ym1 = 0;
      this.ym2 = 0;
      this.bypass = true;

      this.recalculate();
   }

   /**
    * Set filter center frequency
    * @param freq - frequency in Hz
    */
   public void setFrequency(float freq)
   {
      this.frequency = freq;
      this.recalculate();
   }

   /**
    * Set filter "quality" factor
    * @param q - Float value
    */
   public void setQ(float q)
   {
      this.q = q;
      this.recalculate();
   }

   /**
    * Set filter gain value
    * @param gain - Float value
    */
   public void setGain(float gain)
   {
      this.gain = gain;
      this.recalculate();
   }

   /**
    * Get current filter center frequency
    * @return frequency in Hz
    */
   public float getFrequency()
   {
      return this.frequency;
   }

   /**
    * Get current filter "quality" factor
    * @return current "quality" factor
    */
   public float getQ()
   {
      return this.q;
   }

   /**
    * Get current filter gain value
    * @return current gain value in dBs
    */
   public float getGain()
   {
      return this.gain;
   }

   /**
    * Set filter center frequency
    * @param value - Frequency value in % (Range 0.0 - 1.0)
    */
   public void setFrequencyPercent(float value)
   {
      // Not clamped. Example: 0.5 maps to 20 + 0.5*10980 = 5510 Hz, the default frequency.
      this.frequency = ParametricEQ.minFreq + value*(ParametricEQ.maxFreq - ParametricEQ.minFreq);
      this.recalculate();
   }

   /**
    * Set filter "quality" factor
    * @param value - "quality" factor value in % (Range 0.0 - 1.0)
    */
   public void setQPercent(float value)
   {
      // Example: 0.5 maps to 0.33 + 0.5*11.67 = 6.165, the default q.
      this.q = ParametricEQ.minQ + value*(ParametricEQ.maxQ - ParametricEQ.minQ);
      this.recalculate();
   }

   /**
    * Set filter gain value
    * @param value - Gain value in % (Range 0.0 - 1.0)
    */
   public void setGainPercent(float value)
   {
      // Example: 0.5 maps to 0 dB.
      this.gain = ParametricEQ.minGain + value*(ParametricEQ.maxGain - ParametricEQ.minGain);
      this.recalculate();
   }

   /**
    * Returns filter center frequency in % (Range 0.0 - 1.0)
    */
   public float getFrequencyPercent()
   {
      // This inverts setFrequencyPercent, so a frequency set in Hz outside the bounds reads back
      // outside 0..1.
      return (this.frequency - ParametricEQ.minFreq)/(ParametricEQ.maxFreq - ParametricEQ.minFreq);
   }

   /**
    * Returns filter "quality" factor in % (Range 0.0 - 1.0)
    */
   public float getQPercent()
   {
      return (this.q - ParametricEQ.minQ)/(ParametricEQ.maxQ - ParametricEQ.minQ);
   }

   /**
    * Returns filter gain value in % (Range 0.0 - 1.0)
    */
   public float getGainPercent()
   {
      return (this.gain - ParametricEQ.minGain)/(ParametricEQ.maxGain - ParametricEQ.minGain);
   }

   /**
    * Update filter panel values
    * @param pX - value for X axis in % (Range 0.0 - 1.0)
    * @param pY - value for Y axis in % (Range 0.0 - 1.0)
    */
   public void updatePanel(float pX, float pY)
   {
      this.setFrequencyPercent(pX);
      this.setQPercent(pY);

      this.recalculate();
   }

   private void recalculate()
   {
      float A;
      float omega;
      float sn;
      float cs;
      float alpha;

      // Coefficients are written under the same lock processSample holds, so one sample never
      // mixes old and new coefficients.
      synchronized ( this)
      {
         // Example: 12 dB gives A = 10^0.3 ≈ 1.995. 0 dB gives A = 1, which makes each b equal its
         // a, so the input passes unchanged.
         A     = (float) (Math.pow(10,this.gain/40));
         // The frequency is taken relative to a fixed 22050 Hz rate; maxFreq 11000 stays under its
         // 11025 Hz Nyquist limit.
         omega = (float) (2*Math.PI*this.frequency/Global.SAMPLE_RATE);
         sn    = (float) (Math.sin(omega));
         cs    = (float) (Math.cos(omega));
         // q must be nonzero. A larger q gives a smaller alpha and a narrower band.
         alpha = sn/(2*this.q);

         this.b0 =  1 + alpha*A;
         this.b1 = -2*cs;
         this.b2 =  1 - alpha*A;
         this.a0 =  1 + alpha/A;
         this.a1 = -2*cs;
         this.a2 =  1 - alpha/A;
      }

   }

   /**
    * Process one PCM encoded audio sample
    * @param sample
    * @return processed sample
    */
   public short processSample(short sample)
   {
       float xn;
       float yn;

       synchronized ( this)
       {
           if ( !this.bypass )
           {
               // The same 32760 scale is used on the way back, so the scaling itself cancels.
               xn = (float)sample/32760;

               // Compute result

               yn = (this.b0*xn + this.b1*this.xm1 + this.b2*this.xm2 - this.a1*this.ym1 - this.a2*this.ym2)/a0;

               // Shift the older value first so xm1 and ym1 are copied before being replaced.
               this.xm2 = this.xm1;
               this.xm1 = xn;
               this.ym2 = this.ym1;
               this.ym1 = yn;

               // The cast narrows through int, so boosted output beyond the short range wraps.
               sample = (short) (32760*yn);

           }
       }

       return ( sample);
   }

}
