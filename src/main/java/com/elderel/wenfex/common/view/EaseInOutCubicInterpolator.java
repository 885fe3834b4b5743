/*
 * Symmetric cubic ease-in-out: slow near 0 and 1, fastest at 0.5.
 */
package com.elderel.wenfex.common.view;

import android.animation.TimeInterpolator;

public class EaseInOutCubicInterpolator implements TimeInterpolator
{

	@Override
	public float getInterpolation(float t) {
		// Doubling t splits the input at 0.5: t=0.25 becomes 0.5, giving 0.5*0.125=0.0625; t=0.75
		// becomes 1.5 and then -0.5, giving 0.5*(-0.125+2)=0.9375.
		if ((t*=2)<1){
	        return .5f*t*t*t; }
	    return .5f*((t-=2)*t*t + 2); 
	}

}
