/*
 * Turns a smooth curve through control points into a 256-entry table that maps input level to
 * output level. The default three points give the identity; initPoints swaps in four points with
 * the inner pair pushed off the diagonal. buildLookupTable solves for spline control values in
 * tangents, samples each segment between neighbouring points as a cubic Bézier, and fills table
 * gaps by carrying values forward.
 */
package com.appspot.swisscodemonkeys.image.effects;

import java.util.ArrayList;
import java.util.Arrays;

/**
 *Class ToneCurve
 */
public final class ToneCurve {
	public ToneCurve() {
		this.points = new CurvePoint[3];
		this.points[0] = new CurvePoint(0.0f, 0.0f);
		this.points[1] = new CurvePoint(0.5f, 0.5f);
		this.points[2] = new CurvePoint(1.0f, 1.0f);
	}
	
	public final void initPoints(float offset) {
		this.points = new CurvePoint[4];
		this.points[0] = new CurvePoint(0.0f, 0.0f);
		
		CurvePoint pt = new CurvePoint();
		// Each inner point moves a distance offset/10 at right angles to the diagonal; offset 1
		// shifts by about 0.0707, giving (0.3207, 0.1793) and (0.6793, 0.8207), an S-shaped curve.
		pt.x = 0.25f + offset / 10 / (float)Math.sqrt(2);
		pt.y = 0.25f - offset / 10 / (float)Math.sqrt(2);
		this.points[1] = pt;
		
		pt = new CurvePoint();
		pt.x = 0.75f - offset / 10 / (float)Math.sqrt(2);
		pt.y = 0.75f + offset / 10 / (float)Math.sqrt(2);
		this.points[2] = pt;
		
		this.points[3] = new CurvePoint(1.0f, 1.0f);
	}
	
	public final int[] buildLookupTable() {
		int[] result = new int[256];
		ArrayList<CurvePoint> list = new ArrayList<CurvePoint>();
		
		// Closed form of the system below for one inner point: tangents[1] = (6 * P1 - P0 - P2) /
		// 4, with the ends fixed to the end points.
		if (this.points.length == 3) {
			this.tangents = new CurvePoint[3];
			this.tangents[0] = this.points[0].copy();
			CurvePoint tan = this.points[1].copy();
			tan.scale(6.0f);
			tan.subtract(this.points[0]);
			tan.subtract(this.points[2]);
			tan.scale(0.25f);
			this.tangents[1] = tan;
			this.tangents[2] = this.points[2].copy();
		} else if (this.points.length > 3) {
			int count = this.points.length;
			this.tangents = new CurvePoint[count];
			float[] tmp = new float[count];
			float[] div = new float[count];
			float[] coeff = new float[count];
			
			// Tridiagonal solve of t[i-1] + 4 t[i] + t[i+1] = 6 P[i]; tmp holds the diagonal,
			// coeff the upper band and div the lower band, while the two ends stay fixed at the
			// end points.
			div[0] = 1;
			this.tangents[0] = this.points[0].copy();
			this.tangents[count - 1] = this.points[count - 1].copy();
			
			for (int i = 1; i < count - 1; i++) {
				tmp[i] = 4;
				div[i] = 1;
				coeff[i] = 1;
				
				this.tangents[i] = this.points[i].copy();
			}
			tmp[count - 1] = 1;
			div[count - 1] = 0;
			coeff[count - 1] = 1;
			
			// Known end values move to the right-hand side, so the first and last inner rows
			// subtract them.
			this.tangents[1].scale(6.0f);
			this.tangents[1].subtract(this.tangents[0]);
			
			this.tangents[count - 2].scale(6.0f);
			this.tangents[count - 2].subtract(this.tangents[count - 1]);
			
			for (int i = 2; i < count - 2; i++) {
				this.tangents[i].scale(6.0f);
			}
			
			// Forward elimination clears the lower band; back substitution then divides by the
			// updated diagonal.
			for (int i = 2; i < count - 1; i++) {
				div[i] = div[i] / tmp[i - 1];
				tmp[i] = tmp[i] - div[i] * coeff[i - 1];
				this.tangents[i].addScaled(this.tangents[i - 1], -div[i]);
			}
			
			this.tangents[count - 2].scale(1 / tmp[count - 2]);
			for (int i = count - 3; i > 0; i--) {
				this.tangents[i].addScaled(this.tangents[i + 1], -coeff[i]);
				this.tangents[i].scale(1 / tmp[i]);
			}
		}
		
		// Bézier inner handles sit one third and two thirds of the way between consecutive
		// tangents entries.
		for (int i = 0; i < this.tangents.length - 1; i++) {
			CurvePoint tan0 = this.tangents[i].copy();
			tan0.scale(2.0f / 3);
			tan0.addScaled(this.tangents[i + 1], 1.0f / 3);
			
			CurvePoint tan1 = this.tangents[i].copy();
			tan1.scale(1.0f / 3);
			tan1.addScaled(this.tangents[i + 1], 2.0f / 3);
			
			// There is about one sample per 1/256 of x span: a span of 0.5 gives 128 samples,
			// never fewer than 1, and the count is made positive if x goes down.
			int samples = (int)((this.points[i + 1].x - this.points[i].x) / 0.00390625f);
			if (samples == 0) {
				samples = 1;
			}
			if (samples < 0) {
				samples = -samples;
			}
			
			float t;
			for (int ti = 0; ti < samples; ti++) {
				t = (float)ti / samples;
				CurvePoint pt = this.points[i].copy();
				pt.scale((1 - t) * (1 - t) * (1 - t));
				pt.addScaled(tan0, (1 - t) * (3 * (1 - t)) * t);
				pt.addScaled(tan1, 3 * (1 - t) * t * t);
				pt.addScaled(this.points[i + 1], t * t * t);
				
				list.add(pt);
			}
		}
		
		Arrays.fill(result, -1);
		for (CurvePoint pt : list) {
			// x and y are truncated to 0-255 and clamped; later samples overwrite earlier ones on
			// the same index.
			int idx = (int)(pt.x * 255);
			if (idx < 0) {
				idx = 0;
			} else if (idx > 255) {
				idx = 255;
			}
			
			int val = (int)(pt.y * 255);
			if (val < 0) {
				val = 0;
			} else if (val > 255) {
				val = 255;
			}
			
			result[idx] = val;
		}
		
		// Unset entries (-1) take the previous value, and leading gaps become 0; t stays below 1,
		// so the last point is reached only through this fill.
		int lastValue = 0;
		for (int i = 0; i < 256; i++) {
			if (result[i] < 0) {
				result[i] = lastValue;
			} else {
				lastValue = result[i];
			}
		}
		
		return result;
	}
	
	public CurvePoint[] points;
	public CurvePoint[] tangents;
	
	/**
	 * Mutable 2D point whose helpers change it in place; copy is needed before any arithmetic that
	 * must leave the source intact.
	 */
	public static final class CurvePoint {
		public CurvePoint() {
		}
		
		@SuppressWarnings("hiding")
		public CurvePoint(float x, float y) {
			this.x = x;
			this.y = y;
		}
		
		public final void addScaled(CurvePoint other, float coeff) {
			this.x += coeff * other.x;
			this.y += coeff * other.y;
		}
		
		public final CurvePoint copy() {
			return new CurvePoint(this.x, this.y);
		}
		
		public final void subtract(CurvePoint other) {
			this.x -= other.x;
			this.y -= other.y;
		}
		
		public final void scale(float coeff) {
			this.x *= coeff;
			this.y *= coeff;
		}
		
		public float x = 0.0f;
		public float y = 0.0f;
	}
}
