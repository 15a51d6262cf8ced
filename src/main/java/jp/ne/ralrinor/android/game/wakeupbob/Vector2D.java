/*
 * Mutable 2D vector built on PointF; each operation changes x and y in place and returns this, so
 * calls chain, e.g. v.multi(2).add(w). Several operations reset a NaN component to zero.
 */
package jp.ne.ralrinor.android.game.wakeupbob;

import android.graphics.PointF;

public class Vector2D extends PointF {
	
	/**
	 * Length measured by the most recent normalize call.
	 */
	float len;
	
	public Vector2D(){
		super(0f, 0f);
	}
	
	public Vector2D(float x, float y){
		super(x,y);
	}
	
	public Vector2D(PointF vec){
		super(vec.x, vec.y);
	}
	
	public Vector2D(Vector2D vec){
		super(vec.x, vec.y);
	}
	
	public Vector2D(PointF from, PointF to){
		// Vector from one point to another, e.g. (1,2) to (4,6) gives (3,4).
		super(to.x - from.x, to.y - from.y);
	}

	public Vector2D set(float fX, float fY, float tX, float tY){
		set(tX - fX, tY - fY);
		return this;
	}
	
	public Vector2D set(Vector2D v2d){
		set(v2d.x, v2d.y);
		return this;
	}
	
	public Vector2D add(Vector2D v2d){
		x += v2d.x;
		y += v2d.y;
		return this;
	}
	
	public Vector2D multi(float p){
		x *= p;
		y *= p;
		// A NaN product, such as 0 times infinity, becomes 0.
		if( Float.isNaN(x) )
			x = 0f;
		if( Float.isNaN(y) )
			y = 0f;
		return this;
	}
	
	public Vector2D multiX(float p){
		x *= p;
		if( Float.isNaN(x) )
			x = 0f;
		return this;
	}
	
	public Vector2D multiY(float p){
		y *= p;
		if( Float.isNaN(y) )
			y = 0f;
		return this;
	}
	
	public Vector2D reversal(){
		x *= -1f;
		y *= -1f;
		return this;
	}
	
	public Vector2D reversalX(){
		x *= -1f;
		return this;
	}
	
	public Vector2D reversalY(){
		y *= -1f;
		return this;
	}
	
	/**
	 * If the whole length is below len, zeroes the vector and returns true.
	 */
	public boolean dust(float len){
		boolean ret=false;
		if(length() < len){
			x = 0f;
			y = 0f;
			ret=true;
		}
		return ret;
	}
	
	/**
	 * Tests the full length but zeroes only y.
	 */
	public boolean dustY(float len){
		boolean ret=false;
		if(length() < len){
			y = 0f;
			ret=true;
		}
		return ret;
	}
	
	public Vector2D normalize(){
		len = length();
		x /= len;
		y /= len;
		// A zero vector divides 0/0 into NaN, which is reset so it stays zero.
		if( Float.isNaN(x) )
			x = 0f;
		if( Float.isNaN(y) )
			y = 0f;
		return this;
	}
	
	public Vector2D random(){
		// Adds x divided by RandomNum(11)+5; randomMin and randomMinMin use larger offsets, 30 and
		// 70, so they nudge less.
		x += x / (Globals.RandomNum(11)+10-5);
		y += y / (Globals.RandomNum(11)+10-5);
		return this;
	}
	
	public Vector2D randomMin(){
		x += x / (Globals.RandomNum(21)+30);
		y += y / (Globals.RandomNum(21)+30);
		return this;
	}
	
	public Vector2D randomMinMin(){
		x += x / (Globals.RandomNum(31)+70);
		y += y / (Globals.RandomNum(31)+70);
		return this;
	}
	
	public Vector2D shorten(){
		// e.g. (11, 22) becomes (10, 20).
		x /= 1.1f;
		y /= 1.1f;
		if( Float.isNaN(x) )
			x = 0f;
		if( Float.isNaN(y) )
			y = 0f;
		return this;
	}
	
	public Vector2D zero(){
		x = 0f;
		y = 0f;
		return this;
	}
	
	public Vector2D div(float d){
		x /= d;
		y /= d;
		return this;
	}
}
