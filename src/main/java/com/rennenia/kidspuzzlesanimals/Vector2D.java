package com.rennenia.kidspuzzlesanimals;

public class Vector2D {

	float x;
	
	float y;
	
	public Vector2D(float x, float y){
		this.x = x;
		this.y = y;
	}
	
	/**
	 * Gets the vector's length
	 * @return Returns the vector's length
	 */
	public float length(){
		return (float) Math.sqrt(this.getX() * this.getX() + this.getY() * this.getY());
	}
	
	/**
	 * Subtracts 2d-vectors
	 * @param second vector from which the first vector is subtracted
	 * @return returns the difference between vectors
	 */
	public Vector2D subtract(Vector2D second){
		return new Vector2D(second.getX() - this.x, second.getY() - this.y);
	}
	
	/**
	 * Normalizes vector
	 * @return normalized vector
	 */
	public Vector2D normalized(){
		return new Vector2D(this.x / this.length(), this.y / this.length());
	}
	
	public float getX(){
		return this.x;
	}
	
	public float getY(){
		return this.y;
	}
}
