/*
 * Picks four different puzzle images at random and returns, for each, its full picture, its shadow
 * and its outline drawable id, packed into one 12-slot array. The constructor reads the "haveFull"
 * flag from the "purchases" preferences and, when it is set, appends the extra lists onto the
 * main, shadow and outline lists in the same order. That keeps the three lists parallel, so index
 * i names the same image in all of them. pickPuzzleIds draws list indices until it holds four
 * distinct ones. It then fills slots 0–3 from mainPieces, 4–7 from shadowPieces and 8–11 from
 * outlinePieces, using those indices.
 */
package com.rennenia.kidspuzzlesanimals;

import android.content.Context;
import android.content.SharedPreferences;

import com.rennenia.kidspuzzleanimals.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Random;

public class PuzzlePicker {
	
	/**
	 * Holds the last result: slots 0–3 are pictures, 4–7 shadows and 8–11 outlines, with slot k,
	 * k+4 and k+8 all showing the same image.
	 */
	int[] currentPuzzle;		
	/**
	 * Base list of 12 pictures; entry i must match entry i of shadowPieces and outlinePieces,
	 * since one index is used to read all three.
	 */
	ArrayList<Integer> mainPieces = new ArrayList<Integer>(Arrays.asList( new Integer[]{R.drawable.f12, R.drawable.f01, R.drawable.f03, R.drawable.f04, R.drawable.j21,
			R.drawable.j23, R.drawable.j14, R.drawable.j15, R.drawable.w30, R.drawable.j17, R.drawable.w31, R.drawable.w26} ) );
	ArrayList<Integer> mainPiecesPurchased = new ArrayList<Integer>(Arrays.asList( new Integer[]{R.drawable.f08, R.drawable.f02, R.drawable.f05, R.drawable.f06,
			R.drawable.f07, R.drawable.f09, R.drawable.f10, R.drawable.f11}));
	ArrayList<Integer> animalPieces = new ArrayList<Integer>(Arrays.asList( new Integer[]{R.drawable.j22, R.drawable.j13, R.drawable.j16, R.drawable.j18,
			R.drawable.j24, R.drawable.j25, R.drawable.j20, R.drawable.j19} ) );
	ArrayList<Integer> animalPiecesPurchased = new ArrayList<Integer>(Arrays.asList( new Integer[]{R.drawable.f27, R.drawable.w28, R.drawable.w29, R.drawable.w32}));
	ArrayList<Integer> shadowPieces = new ArrayList<Integer>(Arrays.asList( new Integer[]{R.drawable.f12a, R.drawable.f01a, R.drawable.f03a, R.drawable.f04a, R.drawable.j21a,
			R.drawable.j23a, R.drawable.j14a, R.drawable.j15a, R.drawable.w30a, R.drawable.j17a, R.drawable.w31a, R.drawable.w26a} ) );
	ArrayList<Integer> shadowPiecesPurchased = new ArrayList<Integer>(Arrays.asList( new Integer[]{R.drawable.f08a, R.drawable.f02a, R.drawable.f05a, R.drawable.f06a,
			R.drawable.f07a, R.drawable.f09a, R.drawable.f10a, R.drawable.f11a} ) );
	ArrayList<Integer> shadowAnimalPieces = new ArrayList<Integer>(Arrays.asList( new Integer[]{R.drawable.j22a, R.drawable.j13a, R.drawable.j16a, R.drawable.j18a,
			R.drawable.j24a, R.drawable.j25a, R.drawable.j20a, R.drawable.j19a} ) );
	ArrayList<Integer> shadowAnimalPiecesPurchased = new ArrayList<Integer>(Arrays.asList( new Integer[]{R.drawable.f27a, R.drawable.w28a, R.drawable.w29a, R.drawable.w32a} ) );
	ArrayList<Integer> outlinePieces = new ArrayList<Integer>(Arrays.asList( new Integer[]{R.drawable.fb12, R.drawable.fb01, R.drawable.fb03, R.drawable.fb04, R.drawable.jb21,
			R.drawable.jb23, R.drawable.jb14, R.drawable.jb15, R.drawable.wb30, R.drawable.jb17, R.drawable.wb31, R.drawable.wb26} ) );
	ArrayList<Integer> outlinePiecesPurchased = new ArrayList<Integer>(Arrays.asList( new Integer[]{R.drawable.fb08, R.drawable.fb02, R.drawable.fb05, R.drawable.fb06,
			R.drawable.fb07, R.drawable.fb09, R.drawable.fb10, R.drawable.fb11} ) );
	ArrayList<Integer> outlineAnimalPiecesPurchased = new ArrayList<Integer>(Arrays.asList( new Integer[]{R.drawable.fb27, R.drawable.wb28, R.drawable.wb29, R.drawable.wb32} ) );
	ArrayList<Integer> outlineAnimalPieces = new ArrayList<Integer>(Arrays.asList( new Integer[]{R.drawable.jb22, R.drawable.jb13, R.drawable.jb16,
			R.drawable.jb18, R.drawable.jb24, R.drawable.jb25, R.drawable.jb20, R.drawable.jb19} ) );
	
	Random random = new Random();
	/**
	 * Reused between calls and emptied at the start of each pick; holds the distinct indices in
	 * the order they were drawn.
	 */
	ArrayList<Integer> chosenIndices = new ArrayList<Integer>();	
	boolean isUnique;
	SharedPreferences purchases;
	
	/**
	 * Without the full purchase each list keeps its 12 base entries. With it, each grows by 8 + 8
	 * + 4 to 32, appended in matching order so the lists stay parallel.
	 */
	public PuzzlePicker(Context context){
		purchases = context.getSharedPreferences("purchases", Context.MODE_PRIVATE);
		if (purchases.getBoolean("haveFull", false)){
			mainPieces.addAll(mainPiecesPurchased);
			mainPieces.addAll(animalPieces);
			mainPieces.addAll(animalPiecesPurchased);
			
			shadowPieces.addAll(shadowPiecesPurchased);
			shadowPieces.addAll(shadowAnimalPieces);
			shadowPieces.addAll(shadowAnimalPiecesPurchased);
			
			outlinePieces.addAll(outlinePiecesPurchased);
			outlinePieces.addAll(outlineAnimalPieces);
			outlinePieces.addAll(outlineAnimalPiecesPurchased);
		}
	}
	
	public int[] pickPuzzleIds(){
					
		// A fresh array is built on every call, so an array returned earlier is not overwritten by
		// the next pick.
		currentPuzzle = new int[12];		
		chosenIndices.clear();
		
		int chosenIndex;
		do
		{
			isUnique = true;
			
			// Draws from 0 to size−1, that is 0–11 before purchase or 0–31 after; there are always
			// at least four indices, so the loop ends.
			chosenIndex = random.nextInt(mainPieces.size());		
		
			if (!chosenIndices.isEmpty())
			{
				for (int i = 0; i < chosenIndices.size(); i++)
				{
					if (chosenIndex == chosenIndices.get(i))
					{
						isUnique = false;
					}
				}
				// In a do-while, continue jumps straight to the size test, so the duplicate is not
				// added and another index is drawn. For example, with [3, 7] held, drawing 7
				// leaves the size at 2 and the loop repeats.
				if (!isUnique)
					continue;
			}
			
			chosenIndices.add(chosenIndex);
		}
		while (chosenIndices.size() < 4);
				
		for (int i = 0; i < chosenIndices.size(); i++)
		{
			currentPuzzle[i] = mainPieces.get(chosenIndices.get(i));
		}
				
		for (int i = 0; i < chosenIndices.size(); i++)
		{
			// The same drawn index is reused for the shadow: with chosenIndices [5, 0, 9, 2], slot
			// 4 gets shadowPieces[5] and slot 8 gets outlinePieces[5].
			currentPuzzle[i+4] = shadowPieces.get(chosenIndices.get(i));
		}
		
		for (int i = 0; i < chosenIndices.size(); i++)
		{
			currentPuzzle[i+8] = outlinePieces.get(chosenIndices.get(i));
		}
		
		return currentPuzzle;

	}

}
