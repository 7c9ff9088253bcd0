/*
 * Builds, checks and scores one player's hand of up to 14 tile values. The first meldCount*3 slots
 * of handTiles hold melds and the rest are concealed; -1 marks an empty slot. setRuleType picks a
 * rule, prepareTargets and resolveTargets turn it into five target groups (slot 4 the pair), and
 * computeNeededTiles compares the hand with those groups. That fills outputTiles and
 * candidateTiles and then calls analyzeWaits, which tries extra tiles through matchPattern.
 * chooseDiscard picks from the candidates, and evaluateWin splits a full hand and fills yakuFlags
 * through scoreHand. workTiles and sortedTiles are shared scratch that several methods overwrite,
 * so their contents only last until the next such call.
 */
package unnamed;

public final class HandAnalyzer
    implements Tables {
  /**
   * Number of live slots in handTiles; tryKong resets it to 13 after moving tiles into a meld.
   */
  public int tileCount;
  /**
   * Melds stored at the front of handTiles, three slots each, with their kind and first tile in
   * meldKinds and meldTiles; addMeld stops at four.
   */
  public int meldCount;
  /**
   * Number of entries written to outputTiles by computeNeededTiles or addOutputTile, capped at 14
   * by addOutputTile only.
   */
  public int outCount;
  public byte seatWind;
  public int swapTargetTileCount;
  public short ruleType;
  public boolean declared;
  public int minFan;
  /**
   * Special shape code left by matchPattern (27, 9 or 6); analyzeWaits and computeNeededTiles
   * branch on it, so it reflects the last matchPattern call with special detection.
   */
  private short handPattern;
  /**
   * True for rules 9, 27 and 6, which compare the hand with a flat tile list (pairTiles or
   * indexesD) instead of the five groups.
   */
  public boolean hasSetRule;
  /**
   * Count of entries in candidateTiles, the tiles computeNeededTiles left unused by any target.
   */
  private int candidateCount;
  public int waitCount;
  /**
   * Index kept for scoreHand and chooseDiscard; -1 means none, and any value of 0 or more makes
   * chooseDiscard return slot 13 at once.
   */
  public int pendingKanIndex;
  public boolean isLastTile;
  public boolean hasDrawn;
  public int drawTileType;
  public int winMethod;
  public int discardIndex;
  /**
   * Only bit 0 is read: when set, chooseDiscard avoids tiles listed in waitList.
   */
  public byte dangerMask;
  public int turnCount;
  public boolean wasCalled;
  public boolean justDrewFromWall;
  public short[] handTiles;
  public short[] tileTarget;
  public short[] tileCounts;
  /**
   * Target groups, five slots with the pair in slot 4: kind, requested tile (0 or less means pick
   * one) and a tile whose suit base limits the pick.
   */
  public short[] patternTiles;
  public short[] patternExtra;
  public short[] patternKinds;
  /**
   * Resolved first tile of each target group, written by resolveTargets and matched against the
   * hand in computeNeededTiles.
   */
  public short[] patternStart;
  /**
   * Fourteen-entry reference list for the flat-list rules, built by prepareTargets for rules 6, 9
   * and 27.
   */
  public short[] pairTiles;
  /**
   * Scratch copy of hand tiles in which matched tiles are struck out as -1; matchSequences and
   * scoreHand also overwrite it.
   */
  public short[] workTiles;
  /**
   * Tiles reported by computeNeededTiles: missing target tiles in the group path, or hand tiles
   * outside the reference list in the flat-list path.
   */
  public short[] outputTiles;
  public boolean[] patternDone;
  public short[] meldKinds;
  public short[] meldTiles;
  public short[] candidateTiles;
  /**
   * Tiles that would complete the hand, as found by analyzeWaits; only the first waitCount entries
   * are valid.
   */
  public short[] waitList;
  /**
   * Score value per id, written by setScoreFlag or setScoreValue; ids 39 and 40 hold counts and 41
   * is set to 1 when every other entry stays zero.
   */
  public byte[] yakuFlags;
  public byte[] bonusFlags;
  public short[] lastTileHistory;
  public int rangeMin;
  public int rangeMax;
  /**
   * Lowest tile of each offered chow option, read by findChowTiles at exchangeIndex.
   */
  public int[] adjacentTileTable;
  public int exchangeIndex;
  /**
   * Sum of the weights in Tables.codeValues, the modulus for the weighted pick in setRuleType.
   */
  private int totalWeight;
  /**
   * Tile that a special shape still waits on, or -1 when none or when every listed tile qualifies;
   * set by matchPattern in mode 2.
   */
  private int singleWaitTile;
  /**
   * swapMin and swapMax bound the random swap count in prepareTargets, which divides by their
   * difference, so swapMax must be greater than swapMin.
   */
  byte swapMin;
  byte swapMax;
  /**
   * Number of non-pair groups recorded in pendingKinds during a mode-1 split; commitMeldSplit
   * needs meldCount plus this to equal 4.
   */
  private int matchCount;
  boolean allMeldsComplete;
  byte roundIndex;
  int lastDrawTile;
  /**
   * One flag per suit range, set in matchPattern mode 2 when that range's tile count is not a
   * multiple of three; analyzeWaits tries added tiles only in flagged ranges.
   */
  boolean[] waitTypeFlags;
  short[] sortedTiles;
  /**
   * Start offset and length in sortedTiles of each of the ten suit ranges bounded by
   * Tables.indexesA, rebuilt on every matchPattern call.
   */
  short[] rangeStarts;
  short[] rangeLengths;
  /**
   * Groups found by the last mode-1 split: slots 0 to 3 hold sets in order found, slot 4 the pair.
   */
  short[] pendingKinds;
  short[] pendingTiles;
  short[] scratchTiles;
  boolean[] patternFlags;
  /**
   * When true, a special shape is accepted in matchPattern and scoreHand without also testing the
   * normal four-groups-and-pair split.
   */
  public boolean allowSimplified;

  /**
   * Arrays start zero-filled; the -1 empty markers and default targets appear only after clearHand
   * runs.
   */
  public HandAnalyzer() {
    this.allowSimplified = true;
    this.hasDrawn = false;
    this.lastDrawTile = 0;
    this.tileCount = 0;
    this.allocateArrays();
  }

  /**
   * Resets per-hand state: flags, counters, wait data and the first 14 slots of the hand arrays,
   * which become -1 (empty) while tileTarget returns to 3.
   */
  public final void clearHand() {
    this.dangerMask = 0;
    this.waitCount = 0;
    this.tileCount = 0;
    for (int i = 0; i < 42; i++) {
      this.yakuFlags[i] = 0;
    }
    for (int i = 0; i < 9; i++) {
      this.bonusFlags[i] = 0;
    }
    this.wasCalled = false;
    this.justDrewFromWall = false;
    for (int i = 0; i < 14; i++) {
      this.tileCounts[i] = this.handTiles[i] = this.workTiles[i] = this.scratchTiles[i] = -1;
      this.tileTarget[i] = 3;
    }
    for (int i = 0; i < 10; i++) {
      this.rangeStarts[i] = this.rangeLengths[i] = 0;
      this.waitTypeFlags[i] = false;
    }
    this.meldCount = 0;
    this.outCount = 0;
    for (int i = 0; i < 13; i++) {
      this.waitList[i] = 0;
    }
    this.meldCount = 0;
    this.matchCount = 0;
    this.turnCount = 0;
    this.pendingKanIndex = -1;
    this.isLastTile = false;
    this.allMeldsComplete = false;
  }

  /**
   * Sizes follow fixed limits: 14 hand slots, five groups (four sets plus the pair), ten suit
   * ranges, 13 waits and 42 score ids.
   */
  private void allocateArrays() {
    this.waitList = new short[13];
    this.handTiles = new short[14];
    this.tileTarget = new short[14];
    this.tileCounts = new short[14];
    this.outputTiles = new short[14];
    this.candidateTiles = new short[14];
    this.workTiles = new short[14];
    this.sortedTiles = new short[14];
    this.patternKinds = new short[5];
    this.patternStart = new short[5];
    this.patternTiles = new short[5];
    this.patternExtra = new short[5];
    this.scratchTiles = new short[14];
    this.pairTiles = new short[14];
    this.patternDone = new boolean[5];
    this.patternFlags = new boolean[5];
    this.meldKinds = new short[5];
    this.meldTiles = new short[5];
    this.pendingKinds = new short[5];
    this.pendingTiles = new short[5];
    this.rangeStarts = new short[10];
    this.rangeLengths = new short[10];
    this.waitTypeFlags = new boolean[10];
    this.adjacentTileTable = new int[5];
    // codeValues is read as (rule, weight) pairs: even indexes hold a rule number, odd indexes its
    // weight.
    this.totalWeight = 0;
    // 累加所有规则的权重
    for (int i = 1; i < Tables.codeValues.length; i += 2) {
      this.totalWeight += Tables.codeValues[i];
    }
    this.yakuFlags = new byte[42];
    this.bonusFlags = new byte[9];
    this.lastTileHistory = new short[9];
    this.swapTargetTileCount = 0;
    this.discardIndex = -1;
  }

  /**
   * Writes value into tileTarget for slots start to start+length-1; the range must stay within the
   * 14 slots.
   */
  public final void setRangeValue(int value, int start, int length) {
    for (int i = start; i < start + length; i++) {
      this.tileTarget[i] = (short) value;
    }
  }

  /**
   * A rule of -1 draws one at random, weighted by codeValues. roll lies in 0 to totalWeight-1, and
   * each weight is subtracted until roll falls below the current one. Example with pairs
   * (a,5),(b,3): roll 6 passes a (6 ≥ 5, roll becomes 1), stops at b (1 < 3) and picks b. The walk
   * stops by index 68 at the latest.
   */
  public final void setRuleType(short rule) {
    if (rule == -1) {
      int roll = Math.abs(MainCanvas.random.nextInt()) % this.totalWeight;
      int index = 1;
      for (; index < 68 && roll >= Tables.codeValues[index]; roll -= Tables.codeValues[index], index += 2) {}
      this.ruleType = Tables.codeValues[index - 1];
    } else {
      this.ruleType = rule;
    }
    // These three rules take the flat-list branch of computeNeededTiles instead of the five-group
    // matching.
    this.hasSetRule = this.ruleType == 9 || this.ruleType == 27 || this.ruleType == 6;
  }

  /**
   * Copies the first count hand tiles into workTiles and strikes out (-1) each tile that serves
   * the current targets. With record set it also lists tiles in outputTiles, gathers the survivors
   * into candidateTiles and, for a hand shorter than 14, refreshes the waits. Hand tiles must be
   * sorted for the flat-list merge and pair walk to work.
   */
  public final void computeNeededTiles(int count, boolean record) {
    if (record) {
      this.outCount = 0;
    }
    for (int i = 0; i < count; i++) {
      this.workTiles[i] = this.handTiles[i];
    }
    int start = this.meldCount * 3;
    int length = count - start;
    if (this.hasSetRule) {
      // Flat-list rules are compared only while there are no melds; the reference list is chosen
      // by handPattern, the shape matchPattern last detected.
      if (record && this.meldCount == 0) {
        short[] reference = null;
        int referenceLength = 0;
        switch (this.handPattern) {
          case 6:
            reference = Tables.indexesD;
            referenceLength = 13;
            break;
          case 9:
            reference = this.pairTiles;
            referenceLength = 14;
            break;
          // Walks the sorted hand in steps: two equal neighbours form a pair and are struck out, a
          // lone tile goes to outputTiles. Example 1,1,2,3,3: pair 1 struck, 2 listed, pair 3
          // struck.
          case 27: {
            int pos = 0;
            while (pos < count - 1) {
              if (this.handTiles[pos] == this.handTiles[pos + 1]) {
                this.workTiles[pos + 1] = -1;
                this.workTiles[pos] = -1;
                pos += 2;
                continue;
              }
              this.outputTiles[this.outCount++] = this.handTiles[pos++];
            }
            // An odd tile left at the end, with no neighbour to compare, is listed as well.
            if (pos < count) {
              this.outputTiles[this.outCount++] = this.workTiles[count - 1];
            }
            break;
          }
          default:
            break;
        }
        // Merges two ascending lists. A match strikes the hand tile; a hand tile above the
        // reference means that reference tile is absent, so only the reference index moves; a hand
        // tile below it is not in the list and goes to outputTiles.
        if (reference != null) {
          int refPos = 0;
          int handPos = 0;
          while (handPos < count && refPos < referenceLength) {
            if (this.handTiles[handPos] == reference[refPos]) {
              this.workTiles[handPos] = -1;
              handPos++;
              refPos++;
              continue;
            }
            if (this.handTiles[handPos] > reference[refPos]) {
              refPos++;
              continue;
            }
            this.outputTiles[this.outCount++] = this.handTiles[handPos++];
          }
          // Hand tiles left after the reference list runs out are all outside it.
          while (handPos < count) {
            this.outputTiles[this.outCount++] = this.handTiles[handPos++];
          }
        }
      }
    } else {
      // A meld whose first tile and kind equal a target already fulfils it, so its three slots are
      // struck and the target marked done.
      for (int target = 0; target < 5; target++) {
        this.patternDone[target] = false;
        for (int meld = 0; meld < this.meldCount; meld++) {
          if (this.meldTiles[meld] == this.patternStart[target] && this.meldKinds[meld] == this.patternKinds[target]) {
            this.patternDone[target] = true;
            this.workTiles[meld * 3] = -1;
            this.workTiles[meld * 3 + 1] = -1;
            this.workTiles[meld * 3 + 2] = -1;
          }
        }
      }
      // Pairs are matched first, then chows, then pongs, so a tile needed by a pair is not taken
      // by a larger group that could use another copy.
      for (int pass = 0; pass < 3; pass++) {
        int kind = 5;
        switch (pass) {
          case 0:
            kind = 5;
            break;
          case 1:
            kind = 1;
            break;
          case 2:
            kind = 2;
            break;
          default:
            break;
        }
        for (int target = 0; target < 5; target++) {
          if (!this.patternDone[target] && this.patternKinds[target] == kind) {
            int first = -1;
            int second = -1;
            int third = -1;
            switch (this.patternKinds[target]) {
              case 1:
                // A chow is taken only when all three tiles are present, so nothing has to be
                // restored when it fails.
                first = this.indexOfTile(this.patternStart[target], this.workTiles, start, length);
                second = this.indexOfTile(this.patternStart[target] + 1, this.workTiles, start, length);
                third = this.indexOfTile(this.patternStart[target] + 2, this.workTiles, start, length);
                if (first >= 0 && second >= 0 && third >= 0) {
                  this.workTiles[first] = -1;
                  this.workTiles[second] = -1;
                  this.workTiles[third] = -1;
                  this.patternDone[target] = true;
                }
                break;
              case 2:
                // Pongs and pairs strike copies one by one so that the next search finds a
                // different copy of the same tile.
                if ((first = this.indexOfTile(this.patternStart[target], this.workTiles, start, length)) >= 0) {
                  this.workTiles[first] = -1;
                  second = this.indexOfTile(this.patternStart[target], this.workTiles, start, length);
                }
                if (second >= 0) {
                  this.workTiles[second] = -1;
                  third = this.indexOfTile(this.patternStart[target], this.workTiles, start, length);
                }
                if (third >= 0) {
                  this.workTiles[third] = -1;
                  this.patternDone[target] = true;
                }
                break;
              case 5:
                if ((first = this.indexOfTile(this.patternStart[target], this.workTiles, start, length)) >= 0) {
                  this.workTiles[first] = -1;
                  second = this.indexOfTile(this.patternStart[target], this.workTiles, start, length);
                }
                if (second >= 0) {
                  this.workTiles[second] = -1;
                  this.patternDone[target] = true;
                }
                break;
              default:
                break;
            }
            // 刻子或雀头未凑齐时还原已取出的牌
            if (!this.patternDone[target] && (this.patternKinds[target] == 2 || this.patternKinds[target] == 5)) {
              if (first >= 0) {
                this.workTiles[first] = this.patternStart[target];
              }
              if (second >= 0) {
                this.workTiles[second] = this.patternStart[target];
              }
              if (third >= 0) {
                this.workTiles[third] = this.patternStart[target];
              }
            }
          }
        }
      }
      // For each target still open, any copies still in the hand are struck and each missing tile
      // is listed. Example: chow from 5 with only 6 in hand lists 5 and 7 and strikes 6.
      for (int target = 0; target < 5; target++) {
        if (!this.patternDone[target]) {
          short tile = this.patternStart[target];
          for (int n = 0; n < (this.patternKinds[target] == 5 ? 2 : 3); n++) {
            int found;
            if ((found = this.indexOfTile(tile, this.workTiles, start, length)) >= 0) {
              this.workTiles[found] = -1;
            } else if (record) {
              this.outputTiles[this.outCount++] = tile;
            }
            if (this.patternKinds[target] == 1) {
              tile++;
            }
          }
        }
      }
    }
    if (record) {
      // Unstruck tiles become discard candidates; this copy must happen before analyzeWaits, whose
      // matchSequences overwrites workTiles.
      this.candidateCount = 0;
      for (int i = 0; i < count; i++) {
        if (this.workTiles[i] != -1) {
          this.candidateTiles[this.candidateCount++] = this.workTiles[i];
        }
      }
      if (count != 14) {
        this.analyzeWaits(this.handTiles, start, length, true);
      }
    }
  }

  /**
   * Sorts only the concealed slots; melds keep their place at the front.
   */
  public final void sortHand() {
    this.sortTiles(this.handTiles, this.meldCount * 3, this.tileCount - this.meldCount * 3);
  }

  /**
   * Ascending bubble sort over tiles[start] to tiles[start+length-1], repeating passes until one
   * makes no swap; a length of 0 or 1 changes nothing.
   */
  public final void sortTiles(short[] tiles, int start, int length) {
    boolean swapped;
    do {
      swapped = false;
      for (int i = start; i < start + length - 1; i++) {
        if (tiles[i] > tiles[i + 1]) {
          short tmp = tiles[i];
          tiles[i] = tiles[i + 1];
          tiles[i + 1] = tmp;
          swapped = true;
        }
      }
    } while (swapped);
  }

  /**
   * Checks the concealed part of a 13-tile hand starting at start.
   */
  public final boolean analyzeWaitsFrom(short[] tiles, int start, boolean record) {
    return this.analyzeWaits(tiles, start, 13 - start, record);
  }

  /**
   * Finds tiles that would complete the given tiles and, when record is set, stores them in
   * waitList and waitCount. matchPattern in mode 2 first rejects hopeless shapes and reports
   * special ones; then each candidate tile is added to a trial copy and the full shape is tested.
   * Returns true when at least one tile works.
   */
  public final boolean analyzeWaits(short[] tiles, int start, int length, boolean record) {
    int found = 0;
    if (record) {
      this.waitCount = 0;
    }
    int result;
    if ((result = this.matchPattern(tiles, start, length, 2, true)) == 0) {
      return false;
    }
    if (result == 2) {
      switch (this.handPattern) {
        // For shape 6, no single missing tile means every tile of indexesD is a wait; otherwise
        // only the missing one is.
        case 6:
          if (this.singleWaitTile == -1) {
            found = 13;
            if (record) {
              for (int i = 0; i < 13; i++) {
                this.waitList[i] = Tables.indexesD[i];
              }
            }
            break;
          }
          found = 1;
          if (record) {
            this.waitList[0] = (short) this.singleWaitTile;
          }
          break;
        case 27:
          found = 1;
          if (record) {
            this.waitList[0] = (short) this.singleWaitTile;
          }
          break;
        default:
          break;
      }
    }
    // Normal shapes, and shapes 9 and 27, are tested by brute force. The first three suit ranges
    // try every tile in the range; later ranges try only their first tile. Only ranges flagged in
    // waitTypeFlags are tried.
    if (result == 1 || result == 2 && (this.handPattern == 9 || this.handPattern == 27)) {
      short[] trial = new short[length + 1];
      for (int i = 0; i < length; i++) {
        trial[i] = tiles[start + i];
      }
      for (int suit = 0; suit < 10; suit++) {
        if (this.waitTypeFlags[suit]) {
          if (suit < 3) {
            for (short tile = Tables.indexesA[suit]; tile < Tables.indexesA[suit + 1]; tile++) {
              trial[length] = tile;
              // The trial check runs in mode 0 without special detection, so only the
              // four-groups-and-pair split can accept it.
              if (this.matchPattern(trial, 0, length + 1, 0, false) != 0) {
                if (record) {
                  this.waitList[found] = tile;
                }
                found++;
              }
            }
          } else {
            trial[length] = Tables.indexesA[suit];
            if (this.matchPattern(trial, 0, length + 1, 0, false) != 0) {
              if (record) {
                this.waitList[found] = Tables.indexesA[suit];
              }
              found++;
            }
          }
        }
      }
    }
    // Only a repeat of the first wait is removed, by moving the last entry into slot 0. Example
    // waits 5,3,5: slot 0 becomes 5 and the count drops to 2, leaving 5,3.
    if (record) {
      boolean duplicate = false;
      for (int i = 1; i < found; i++) {
        if (this.waitList[i] == this.waitList[0]) {
          duplicate = true;
          break;
        }
      }
      if (duplicate) {
        this.waitList[0] = this.waitList[found - 1];
        found--;
      }
      this.waitCount = found;
    }
    if (found > 0) {
      return true;
    }
    return false;
  }

  /**
   * Returns the absolute index of the first copy of tile in tiles[start] to tiles[start+length-1],
   * or -1 when there is none or length is 0.
   */
  public final int indexOfTile(int tile, short[] tiles, int start, int length) {
    for (int i = 0; i < length; i++) {
      if (tile == tiles[i + start]) {
        return i + start;
      }
    }
    return -1;
  }

  /**
   * Clears tileCounts, sets swapTargetTileCount and rebuilds the five target groups for ruleType.
   * Groups set here may leave the tile open (0) or the kind open (0) for resolveTargets to pick.
   */
  public final void prepareTargets(short tile, boolean firstRound, byte round, byte targetCount) {
    for (int i = 0; i < 14; i++) {
      this.tileCounts[i] = 0;
    }
    if (firstRound) {
      if (targetCount != -1) {
        this.swapTargetTileCount = targetCount;
        System.out.println(new StringBuffer().append("0 m_nToBeSwappedTargetTileCount = ").append(this.swapTargetTileCount)
            .toString());
      } else {
        // First round without a given count: 2, 3 or 4.
        this.swapTargetTileCount = 2 + Math.abs(MainCanvas.random.nextInt()) % 3;
        System.out.println(new StringBuffer().append("1 m_nToBeSwappedTargetTileCount = ").append(this.swapTargetTileCount)
            .toString());
      }
    } else if (targetCount != -1) {
      this.swapTargetTileCount = targetCount;
      System.out.println(new StringBuffer().append("2 m_nToBeSwappedTargetTileCount = ").append(this.swapTargetTileCount).toString());
    } else {
      // Later rounds add two for each three rounds past the first. Example swapMin 1, swapMax 4,
      // round 7: 1 + (0 to 2) + 4, so 5 to 7.
      this.swapTargetTileCount = Math.abs(MainCanvas.random.nextInt()) % (this.swapMax - this.swapMin) + this.swapMin + ((round - 1) / 3 << 1);
      System.out.println(new StringBuffer().append("3 m_nToBeSwappedTargetTileCount = ").append(this.swapTargetTileCount).toString());
    }
    // Every group starts as -1 so the fill step after the switch can tell which slots the rule
    // left unset.
    for (int i = 0; i < 5; i++) {
      this.patternKinds[i] = this.patternStart[i] = this.patternTiles[i] = this.patternExtra[i] = -1;
    }
    switch (this.ruleType) {
      case 0:
        this.swapTargetTileCount = 0;
        break;
      case 1:
      case 2:
      case 21:
        this.swapTargetTileCount = 1;
        break;
      case 3:
      case 4:
        // Rules 3 and 4 put pongs on tiles 28 to 31; rule 4 then turns one of the four into a
        // pair.
        for (int i = 0; i < 4; i++) {
          this.setTarget(i, 2, i + 28, i + 28);
        }
        if (this.ruleType == 4) {
          this.patternKinds[Math.abs(MainCanvas.random.nextInt() % 4)] = 5;
        }
        break;
      case 5:
      case 16:
        for (int i = 0; i < 3; i++) {
          this.setTarget(i, 2, i + 32, i + 32);
        }
        if (this.ruleType == 16) {
          this.patternKinds[Math.abs(MainCanvas.random.nextInt() % 3)] = 5;
        }
        break;
      case 6: {
        int i;
        // Rule 6 lists the 13 indexesD tiles plus one random repeat of them as its 14th entry.
        for (i = 0; i < 13; i++) {
          this.pairTiles[i] = Tables.indexesD[i];
        }
        for (; i < 14; i++) {
          this.pairTiles[i] = Tables.indexesD[Math.abs(MainCanvas.random.nextInt() % 13)];
        }
        break;
      }
      case 7:
      case 23: {
        // Rule 7 places four pongs, rule 23 one to three, each on a suit's first tile or that tile
        // plus 8, with no tile used twice.
        int wanted = this.ruleType == 7 ? 4 : Math.abs(MainCanvas.random.nextInt() % 3) + 1;
        int placed = 0;
        while (placed < wanted) {
          while (true) {
            boolean duplicate = false;
            short suit = Tables.indexesA[Math.abs(MainCanvas.random.nextInt() % 3)];
            int offset = Math.abs(MainCanvas.random.nextInt() % 2) == 0 ? 0 : 8;
            for (int k = 0; k < placed; k++) {
              if (this.patternTiles[k] == suit + offset) {
                duplicate = true;
                break;
              }
            }
            if (!duplicate) {
              this.setTarget(placed, 2, suit + offset, suit + offset);
              placed++;
              break;
            }
          }
        }
        // Remaining set slots take any kind; their suit hint 28 makes resolveTargets draw tiles
        // from 28 up.
        for (; placed < 4; placed++) {
          this.setTarget(placed, 0, 0, 28);
        }
        short pairSuit;
        // A base of 28 or more gives a pair drawn by resolveTargets in that range; otherwise the
        // pair takes a suit-edge tile not used by the pongs.
        if ((pairSuit = Tables.indexesA[Math.abs(MainCanvas.random.nextInt() % (this.ruleType == 7 ? 3 : 4))]) >= 28) {
          this.setTarget(4, 5, 0, pairSuit);
          break;
        }
        boolean duplicate;
        int pairTile;
        do {
          duplicate = false;
          pairTile = Tables.indexesA[Math.abs(MainCanvas.random.nextInt() % 3)] + (Math.abs(MainCanvas.random.nextInt() % 2) == 0 ? 0 : 8);
          for (int k = 0; k < placed; k++) {
            if (this.patternTiles[k] == pairTile) {
              duplicate = true;
              break;
            }
          }
        } while (duplicate);
        this.setTarget(4, 5, pairTile, pairTile);
        break;
      }
      case 8: {
        // Rule 8 uses the five indexesC tiles, one of them as the pair, the rest as pongs.
        int pairIndex = Math.abs(MainCanvas.random.nextInt() % 5);
        for (int i = 0; i < 5; i++) {
          this.setTarget(i, pairIndex == i ? 5 : 2, Tables.indexesC[i], Tables.indexesC[i]);
        }
        break;
      }
      case 9: {
        short suit = Tables.indexesA[Math.abs(MainCanvas.random.nextInt() % 3)];
        // Rule 9 fills pairTiles with two copies each of the suit base plus 1 to 7, so the list
        // reads b+1,b+1,...,b+7,b+7.
        for (int i = 0; i < 7; i++) {
          short value = (short) (suit + i + 1);
          this.pairTiles[i << 1] = value;
          this.pairTiles[(i << 1) + 1] = value;
        }
        break;
      }
      case 10: {
        // Rule 10 uses five of the six indexesB tiles, skipping one at random. Example skipped 2:
        // sources 0,1,3,4,5, with one of them as the pair.
        int skipped = Math.abs(MainCanvas.random.nextInt() % 6);
        int pairIndex = Math.abs(MainCanvas.random.nextInt() % 5);
        int source = 0;
        for (int target = 0; target < 5; target++) {
          if (source == skipped) {
            source++;
          }
          short value = Tables.indexesB[source++];
          this.setTarget(target, pairIndex == target ? 5 : 2, value, value);
        }
        break;
      }
      case 11:
      case 19: {
        short suit = Tables.indexesA[Math.abs(MainCanvas.random.nextInt() % 3)];
        int runs = this.ruleType == 11 ? 4 : 3;
        // Rules 11 and 19 place 4 or 3 pongs on consecutive tiles of one suit; the start offset is
        // below 9-runs so the last pong stays within offset 8.
        int value = suit + Math.abs(MainCanvas.random.nextInt() % (9 - runs));
        int target;
        for (target = 0; target < runs; target++) {
          this.setTarget(target, 2, value, value);
          value++;
        }
        for (; target < 4; target++) {
          this.setTarget(target, 1, 0, 0);
        }
        break;
      }
      case 12:
      case 18:
      case 28: {
        // Rules 12 and 28 want four pongs, rule 18 three; the other set slots become chows on any
        // tile.
        int pongs = this.ruleType != 12 && this.ruleType != 28 ? 3 : 4;
        int target;
        for (target = 0; target < pongs; target++) {
          this.setTarget(target, 2, 0, 0);
        }
        for (; target < 4; target++) {
          this.setTarget(target, 1, 0, 0);
        }
        break;
      }
      case 13:
      case 26: {
        short suit = Tables.indexesA[Math.abs(MainCanvas.random.nextInt() % 3)];
        for (int i = 0; i < 3; i++) {
          // Chows start at suit offsets 0, 3 and 6; rule 13 adds tiles 28 and 31, one as a pong
          // and one as the pair, in random order.
          this.setTarget(i, 1, suit + i * 3, suit + i * 3);
        }
        if (this.ruleType == 13) {
          int pick = Math.abs(MainCanvas.random.nextInt() % 2);
          this.setTarget(3, pick == 0 ? 2 : 5, 28, 28);
          this.setTarget(4, pick == 1 ? 2 : 5, 31, 31);
        }
        break;
      }
      case 14:
        // All five slots become pongs from 28 up; the fill step below turns slot 4 into the pair,
        // since none of them is kind 5.
        for (int i = 0; i < 5; i++) {
          this.setTarget(i, 2, 0, 28);
        }
        break;
      case 15:
      case 17: {
        // Rule 15 keeps every group in one suit. Rule 17 first places one or two groups from 28
        // up, and its pair is from 28 up in about one draw of four.
        int honorPongs = this.ruleType == 15 ? 0 : Math.abs(MainCanvas.random.nextInt() % 2) + 1;
        short suit = Tables.indexesA[Math.abs(MainCanvas.random.nextInt() % 3)];
        int target;
        for (target = 0; target < honorPongs; target++) {
          this.setTarget(target, 2, 0, 28);
        }
        for (; target < 4; target++) {
          this.setTarget(target, 0, 0, suit);
        }
        this.setTarget(4, 5, 0, Math.abs(MainCanvas.random.nextInt() % 4) <= 0 && this.ruleType != 15 ? 28 : (int) suit);
        break;
      }
      case 20:
      case 25: {
        int honorCount = 0;
        for (int target = 0; target < 4; target++) {
          // Rules 20 and 25 build four groups that each touch a suit edge: a pong at offset 0 or
          // 8, a chow at offset 0 or 6. Rule 25 may also draw from 28.
          int kind = Math.abs(MainCanvas.random.nextInt() % 2) == 0 ? 2 : 1;
          short suit;
          if ((suit = Tables.indexesA[Math.abs(MainCanvas.random.nextInt() % (this.ruleType == 20 ? 3 : 4))]) == 28) {
            this.setTarget(target, kind, 0, 28);
            honorCount++;
          } else {
            int value = suit + (Math.abs(MainCanvas.random.nextInt() % 2) == 0 ? 0 : kind == 2 ? 8 : 6);
            this.setTarget(target, kind, value, value);
          }
        }
        short pairSuit = Tables.indexesA[Math.abs(MainCanvas.random.nextInt() % (this.ruleType == 20 ? 3 : 4))];
        // Rule 25 needs at least one group from 28 up, so without one the pair is taken from
        // there.
        if (this.ruleType == 25 && honorCount == 0) {
          pairSuit = 28;
        }
        if (pairSuit >= 28) {
          this.setTarget(4, 5, 0, pairSuit);
          break;
        }
        int pairTile = pairSuit + (Math.abs(MainCanvas.random.nextInt() % 2) == 0 ? 0 : 8);
        this.setTarget(4, 5, pairTile, pairTile);
        break;
      }
      case 22:
      case 29: {
        int kind = this.ruleType == 22 ? 2 : 1;
        // Rules 22 and 29 use the same offset in each of the first three suits: 0 to 8 for pongs
        // (22), 0 to 6 for chows (29).
        int offset = Math.abs(MainCanvas.random.nextInt() % (kind == 2 ? 9 : 7));
        for (int i = 0; i < 3; i++) {
          this.setTarget(i, kind, Tables.indexesA[i] + offset, Tables.indexesA[i] + offset);
        }
        break;
      }
      case 24:
      case 32: {
        // Rule 24 places two pairs of identical chows, rule 32 one; each pair sits in a suit
        // different from the previous one.
        int chows = this.ruleType == 32 ? 1 : 2;
        short previousSuit = -1;
        for (int n = 0; n < chows; n++) {
          short suit;
          while ((suit = Tables.indexesA[Math.abs(MainCanvas.random.nextInt() % 3)]) == previousSuit) {}
          previousSuit = suit;
          int value = Math.abs(MainCanvas.random.nextInt() % 7) + suit;
          this.setTarget(n << 1, 1, value, value);
          this.setTarget((n << 1) + 1, 1, value, value);
        }
        break;
      }
      case 27: {
        int value = -1;
        // Rule 27 fills pairTiles with seven distinct values from 1 to 34, two copies each.
        for (int pair = 0; pair < 7; pair++) {
          boolean unique = false;
          while (!unique) {
            unique = true;
            value = Math.abs(MainCanvas.random.nextInt() % 34) + 1;
            for (int k = 0; k < pair; k++) {
              if (value == this.pairTiles[k << 1]) {
                unique = false;
                break;
              }
            }
          }
          short tileValue = (short) value;
          this.pairTiles[pair << 1] = tileValue;
          this.pairTiles[(pair << 1) + 1] = tileValue;
        }
        break;
      }
      case 30:
        for (int i = 0; i < 5; i++) {
          this.setTarget(i, 1, 0, 0);
        }
        break;
      default:
        break;
    }
    // Any set slot the rule left at -1 becomes an open group. If no pair was set, slot 4 becomes
    // the pair; otherwise the pair is swapped into slot 4, which computeNeededTiles and
    // resolveTargets expect.
    if (!this.hasSetRule) {
      boolean noPair = true;
      for (int i = 0; i < 5; i++) {
        if (this.patternKinds[i] < 0) {
          this.setTarget(i, 0, 0, 0);
        } else if (this.patternKinds[i] == 5) {
          noPair = false;
        }
      }
      if (noPair) {
        this.patternKinds[4] = 5;
        return;
      }
      // 雀头放到最后一组
      for (int i = 0; i < 4; i++) {
        if (this.patternKinds[i] == 5) {
          short kind = this.patternKinds[i];
          this.patternKinds[i] = this.patternKinds[4];
          this.patternKinds[4] = kind;
          short tileValue = this.patternTiles[i];
          this.patternTiles[i] = this.patternTiles[4];
          this.patternTiles[4] = tileValue;
          short extra = this.patternExtra[i];
          this.patternExtra[i] = this.patternExtra[4];
          this.patternExtra[4] = extra;
        }
      }
    }
  }

  /**
   * Fills patternStart and patternKinds from the targets of prepareTargets. A target without a
   * fixed tile gets a random one in patternExtra's suit (any suit for 0, any honour from 28), kind
   * 0 becomes a chow or a pong, and a chow that cannot start on its tile becomes a pong. A target
   * that would use a fifth copy of a tile is drawn again in its suit.
   */
  public final void resolveTargets() {
    // used counts copies per tile value 0 to 34 across all groups, so no group plan needs more
    // than four copies of a tile.
    int[] used = new int[35];
    for (int i = 0; i < 5; i++) {
      int tile = this.patternTiles[i];
      int kind;
      boolean fits;
      do {
        kind = this.patternKinds[i];
        if (kind == 0) {
          kind = Math.abs(MainCanvas.random.nextInt() % 2) + 1;
        }
        if (tile <= 0) {
          int base = getSuitBase(this.patternExtra[i]);
          if (base == 0) {
            base = Tables.indexesA[Math.abs(MainCanvas.random.nextInt() % 4)];
          }
          // Pair and pong tiles may sit anywhere in a suit (offset 0 to 8); chows start at offset
          // 0 to 6 so all three tiles stay in the suit.
          tile = base >= 28 ? 28 + Math.abs(MainCanvas.random.nextInt() % 7) : base + Math.abs(MainCanvas.random.nextInt() % (kind == 1 ? 7 : 9));
        }
        // Example with base 10: a chow on tile 17 (offset 7) would run past the suit, so it
        // becomes a pong.
        if (kind == 1 && (tile >= 28 || tile - getSuitBase(tile) > 6)) {
          kind = 2;
        }
        fits = true;
        for (int n = 0; n < (kind == 5 ? 2 : 3); n++) {
          // A chow counts tile, tile+1 and tile+2; a pong or pair counts its tile three or two
          // times.
          if (++used[kind == 1 ? tile + n : tile] > 4) {
            fits = false;
          }
        }
        // The failed counts are undone before redrawing, otherwise the retry would see copies that
        // no group holds.
        if (!fits) {
          for (int n = 0; n < (kind == 5 ? 2 : 3); n++) {
            used[kind == 1 ? tile + n : tile]--;
          }
          tile = 0;
        }
      } while (!fits);
      this.patternStart[i] = (short) tile;
      this.patternKinds[i] = (short) kind;
    }
  }

  /**
   * Ignores tiles beyond the 14th so outputTiles cannot overflow.
   */
  public final void addOutputTile(short tile) {
    if (this.outCount < 14) {
      this.outputTiles[this.outCount++] = tile;
    }
  }

  private void setScoreValue(int id, int value) {
    this.yakuFlags[id] = (byte) value;
  }

  /**
   * Finds the band of id among Tables.spacings (the first i with id below spacings[i]) and stores
   * that band's weight; ids at or beyond spacings[5] are left unset.
   */
  private void setScoreFlag(int id) {
    int range = -1;
    for (int i = 1; i < 6; i++) {
      if (id < Tables.spacings[i]) {
        range = i - 1;
        break;
      }
    }
    if (range >= 0) {
      this.setScoreValue(id, Tables.weights[range]);
    }
  }

  /**
   * With removeForward, drops slot index by shifting later tiles left and empties slot 13.
   * Otherwise, shifts the concealed tiles before index right by one, which overwrites slot index
   * and empties slot meldCount*3. Example with meldCount 0 and index 2: a,b,c,d becomes -1,a,b,d.
   */
  public final void shiftTiles(int index, boolean removeForward) {
    if (removeForward) {
      for (; index < 13; index++) {
        this.handTiles[index] = this.handTiles[index + 1];
      }
      this.handTiles[13] = -1;
      return;
    }
    for (; index > this.meldCount * 3; index--) {
      this.handTiles[index] = this.handTiles[index - 1];
    }
    this.handTiles[this.meldCount * 3] = -1;
  }

  /**
   * Returns the Tables.indexesA entry whose range holds tile, or 0 when tile lies outside all ten
   * ranges.
   */
  public static int getSuitBase(int tile) {
    short suit = -1;
    for (int i = 0; i < 10; i++) {
      if (tile >= Tables.indexesA[i] && tile < Tables.indexesA[i + 1]) {
        suit = (short) i;
      }
    }
    if (suit == -1) {
      return 0;
    }
    return Tables.indexesA[suit];
  }

  /**
   * Checks the 14-slot concealed part in mode 0, with special shapes allowed.
   */
  public final int matchConcealedPattern(int seat) {
    return this.matchPattern(this.handTiles, this.meldCount * 3, 14 - this.meldCount * 3, 0, true);
  }

  // 拆分手牌：0 不成立，1 普通牌型，2 特殊牌型(七对、十三幺)
  public final int matchPattern(short[] tiles, int start, int length, int mode, boolean detectSpecial) {
    int result = 1;
    for (int i = start; i < start + length; i++) {
      this.sortedTiles[i] = tiles[i];
    }
    this.sortTiles(this.sortedTiles, start, length);
    // Special shapes are tested only when the tiles start at slot 0, that is with no melds.
    if (detectSpecial && start == 0) {
      this.singleWaitTile = -1;
      int pairs = 0;
      boolean checkOrphans = true;
      // Counts pairs among neighbouring sorted tiles; in mode 2 the last unpaired tile is kept.
      // Example 1,1,3,4,4: pairs 1 and 4, singleWaitTile 3.
      for (int i = start; i < length - 1; i++) {
        if (this.sortedTiles[i] == this.sortedTiles[i + 1]) {
          pairs++;
          i++;
        } else if (mode == 2) {
          this.singleWaitTile = this.sortedTiles[i];
        }
      }
      if (length % 2 == 1 && mode == 2 && this.singleWaitTile == -1) {
        this.singleWaitTile = this.sortedTiles[length - 1];
      }
      // Seven pairs, or six while waiting, give shape 27. Shape 9 needs every tile in one suit
      // below 28 with none at suit offset 0 or 8, and then the indexesD test is skipped.
      if (pairs == 7 || pairs == 6 && mode == 2) {
        this.handPattern = 27;
        if (pairs == 6) {
          boolean sameSuit = true;
          int suit;
          if ((suit = getSuitBase((int) this.sortedTiles[start])) >= 28) {
            sameSuit = false;
          }
          for (int i = start + 1; i < length && sameSuit; i++) {
            if (getSuitBase((int) this.sortedTiles[i]) != suit || this.sortedTiles[i] == suit || this.sortedTiles[i] == suit + 8) {
              sameSuit = false;
            }
          }
          if (sameSuit) {
            checkOrphans = false;
            this.handPattern = 9;
          }
        }
        result = 2;
      }
      // Each tile must use up a distinct indexesD entry; one extra copy of any listed tile is
      // allowed, and the scan stops after three misses.
      if (checkOrphans) {
        int[] orphans = new int[13];
        for (int i = 0; i < 13; i++) {
          orphans[i] = Tables.indexesD[i];
        }
        int duplicates = 0;
        int misses = 0;
        int matched = 0;
        for (int i = start; i < length; i++) {
          boolean found = false;
          for (int k = 0; k < 13; k++) {
            if (this.sortedTiles[i] == orphans[k]) {
              found = true;
              orphans[k] = -1;
              matched++;
              break;
            }
          }
          if (!found) {
            if (duplicates == 0) {
              for (int k = 0; k < 13; k++) {
                if (this.sortedTiles[i] == Tables.indexesD[k]) {
                  found = true;
                  duplicates++;
                  break;
                }
              }
            }
            if (!found && ++misses > 2) {
              break;
            }
          }
        }
        if (misses == 0) {
          this.handPattern = 6;
          if (mode == 2) {
            // While waiting with fewer than 13 distinct entries present, the first entry not yet
            // matched is the wait; with all 13 present, any of them may be added.
            if (matched != 13) {
              for (int k = 0; k < 13; k++) {
                if (orphans[k] != -1) {
                  this.singleWaitTile = orphans[k];
                  return 2;
                }
              }
              return 2;
            }
            this.singleWaitTile = -1;
          }
          return 2;
        }
      }
    }
    // Splits the sorted tiles into suit ranges. A range whose length leaves 1 mod 3 cannot form
    // whole groups; the first range leaving 2 holds the pair and any further one is bad. Example
    // lengths 6, 5 and 3 give no bad range.
    int pos = start;
    int pairGroups = 0;
    int badGroups = 0;
    for (int suit = 0; suit < 10; suit++) {
      this.rangeStarts[suit] = this.rangeLengths[suit] = 0;
      if (pos < 14 && this.sortedTiles[pos] >= Tables.indexesA[suit] && this.sortedTiles[pos] < Tables.indexesA[suit + 1]) {
        this.rangeStarts[suit] = (short) pos;
        for (; pos < start + length && this.sortedTiles[pos] < Tables.indexesA[suit + 1]; pos++) {}
        this.rangeLengths[suit] = (short) (pos - this.rangeStarts[suit]);
        switch (this.rangeLengths[suit] % 3) {
          case 1:
            badGroups++;
            break;
          case 2:
            if (++pairGroups > 1) {
              badGroups++;
            }
            break;
          default:
            break;
        }
      }
    }
    // Two bad ranges cannot be fixed by one tile, so only a special shape still counts.
    if (badGroups >= 2) {
      if (result == 2) {
        return result;
      }
      return 0;
    }
    if (badGroups == 1) {
      if (mode == 2) {
        for (int suit = 0; suit < 10; suit++) {
          this.waitTypeFlags[suit] = this.rangeLengths[suit] % 3 != 0;
        }
        if (result == 2) {
          return result;
        }
        return 1;
      }
      if (result == 2) {
        return result;
      }
      return 0;
    }
    // With simplified scoring a special shape wins without also testing the normal split.
    if (result == 2 && this.allowSimplified) {
      return result;
    }
    short[] rest = new short[14];
    // Pending groups are cleared only in mode 1, the one that records them.
    if (mode == 1) {
      for (int i = 0; i < 5; i++) {
        this.pendingKinds[i] = this.pendingTiles[i] = 0;
      }
      this.matchCount = 0;
    }
    for (int suit = 0; suit < 10 && result != 0; suit++) {
      if (this.rangeLengths[suit] > 0) {
        switch (this.rangeLengths[suit] % 3) {
          case 0:
            // A range of whole groups must split fully into pongs and chows.
            result = this.matchSequences(this.sortedTiles, this.rangeStarts[suit], this.rangeLengths[suit], mode == 1) ? 1 : 0;
            break;
          case 2: {
            // 逐个尝试作为雀头
            int n = 0;
            boolean matched = false;
            while (n < this.rangeLengths[suit] - 1 && !matched) {
              // rest holds the range minus a candidate pair: slots before n were filled as n
              // advanced, and the tiles after the pair are copied down by two.
              short tile = rest[n] = this.sortedTiles[this.rangeStarts[suit] + n];
              if (rest[n] == this.sortedTiles[this.rangeStarts[suit] + n + 1]) {
                int savedCount = this.matchCount;
                for (int k = n + 2; k < this.rangeLengths[suit]; k++) {
                  rest[k - 2] = this.sortedTiles[this.rangeStarts[suit] + k];
                }
                matched = this.matchSequences(rest, 0, this.rangeLengths[suit] - 2, mode == 1);
                // The copy above overwrote rest[n], which is put back so the prefix stays right
                // for the next candidate.
                rest[n] = tile;
                if (!matched) {
                  // Skips the other copies of a failed pair tile and restores matchCount, so
                  // groups recorded in the failed try are overwritten later.
                  for (; tile == this.sortedTiles[this.rangeStarts[suit] + n] && n < this.rangeLengths[suit] - 1; n++) {
                    rest[n] = this.sortedTiles[this.rangeStarts[suit] + n];
                  }
                  this.matchCount = savedCount;
                  continue;
                }
                if (mode == 1) {
                  this.recordPattern(5, tile);
                }
              }
              n++;
            }
            result = matched ? 1 : 0;
            break;
          }
          default:
            break;
        }
      }
    }
    return result;
  }

  /**
   * tile 0 asks resolveTargets to draw a tile; extra is a tile whose suit base limits that draw.
   */
  private void setTarget(int index, int kind, int tile, int extra) {
    this.patternKinds[index] = (short) kind;
    this.patternTiles[index] = (short) tile;
    this.patternExtra[index] = (short) extra;
  }

  /**
   * Splits sorted tiles greedily at the lowest remaining tile: a pong when the next two are equal,
   * else a chow taking the first later tile+1 and the tile+2 after it. Example 1,1,2,2,3,3: chow
   * 1,2,3 from slots 0, 2 and 4, then another from the rest. Returns true only when every tile is
   * used.
   */
  private boolean matchSequences(short[] tiles, int start, int length, boolean record) {
    if (length % 3 != 0) {
      return false;
    }
    int pos = 0;
    int used = 0;
    for (int i = 0; i < length; i++) {
      this.workTiles[i] = tiles[start + i];
    }
    while (pos < length) {
      if (this.workTiles[pos] == this.workTiles[pos + 1] && this.workTiles[pos] == this.workTiles[pos + 2]) {
        if (record) {
          this.recordPattern(2, this.workTiles[pos]);
        }
        this.workTiles[pos + 2] = -1;
        this.workTiles[pos + 1] = -1;
        this.workTiles[pos] = -1;
        used += 3;
        pos += 3;
      } else {
        int suit;
        if ((suit = getSuitBase((int) this.workTiles[pos])) < 28) {
          // A chow cannot start at suit offset 7 or more, so the split fails there.
          if (this.workTiles[pos] >= suit + 7) {
            break;
          }
          int second = 0;
          int third = 0;
          int i;
          for (i = pos + 1; i < length; i++) {
            if (this.workTiles[i] == this.workTiles[pos] + 1) {
              second = i;
              break;
            }
          }
          for (; i < length; i++) {
            if (this.workTiles[i] == this.workTiles[pos] + 2) {
              third = i;
              break;
            }
          }
          // Zero can mean not found because the searches start after pos, so a match can never be
          // at index 0.
          if (second == 0 || third == 0) {
            break;
          }
          if (record) {
            this.recordPattern(1, this.workTiles[pos]);
          }
          this.workTiles[third] = -1;
          this.workTiles[second] = -1;
          this.workTiles[pos] = -1;
          used += 3;
        }
      }
      for (; pos < length && this.workTiles[pos] <= 0; pos++) {}
    }
    if (used == length) {
      return true;
    }
    return false;
  }

  /**
   * Keeps up to four sets in slots 0 to 3 and the pair in slot 4; once four sets are stored only a
   * pair is accepted, and a later pair replaces the earlier one.
   */
  private boolean recordPattern(int kind, int tile) {
    if (this.matchCount >= 5) {
      return false;
    }
    if (this.matchCount == 4 && kind != 5) {
      return false;
    }
    if (kind == 5) {
      this.pendingKinds[4] = (short) kind;
      this.pendingTiles[4] = (short) tile;
    } else {
      this.pendingKinds[this.matchCount] = (short) kind;
      this.pendingTiles[this.matchCount] = (short) tile;
      this.matchCount++;
    }
    return true;
  }

  /**
   * True when every meld is kind 4, and also when there are no melds.
   */
  public final boolean allMeldsConcealed() {
    boolean all = true;
    for (int i = 0; i < this.meldCount; i++) {
      if (this.meldKinds[i] != 4) {
        all = false;
        break;
      }
    }
    return all;
  }

  public final void setWinMethod(byte value) {
    System.out.println(new StringBuffer().append("winMethod = ").append(value).toString());
    this.winMethod = value;
  }

  /**
   * Returns a hand slot to discard, also kept in discardIndex. A pending index or the isLastTile
   * case comes first; then a random candidate, replaced in candidate order by one not in waitList
   * when dangerMask bit 0 is set; then a random concealed slot under the same test; and at last
   * any random concealed slot.
   */
  public final int chooseDiscard() {
    if (this.pendingKanIndex >= 0) {
      this.discardIndex = 13;
      return this.discardIndex;
    }
    // isLastTile needs every meld to be kind 4 and allMeldsComplete; then the slot of lastDrawTile
    // is discarded, or slot 13 when it is not found.
    this.isLastTile = this.allMeldsConcealed() ? this.allMeldsComplete : false;
    if (this.isLastTile) {
      this.discardIndex = this.indexOfTile(this.lastDrawTile, this.handTiles, this.meldCount * 3, 14 - this.meldCount * 3);
      if (this.discardIndex < 0) {
        this.discardIndex = 13;
      }
      return this.discardIndex;
    }
    this.wasCalled = false;
    this.discardIndex = -1;
    if (this.candidateCount > 0) {
      int pick = Math.abs(MainCanvas.random.nextInt() % this.candidateCount);
      this.discardIndex = this.indexOfTile(this.candidateTiles[pick], this.handTiles, this.meldCount * 3, 14 - this.meldCount * 3);
    }
    if (this.discardIndex < 0) {
      this.discardIndex = 13;
    }
    boolean safe = false;
    int next = 0;
    // The test looks only at bit 0 of dangerMask and the chosen tile; next keeps its place so each
    // candidate is tried once.
    while (this.discardIndex >= 0 && !safe) {
      safe = true;
      for (int player = 0; player < 2; player++) {
        if (player != this.seatWind && (this.dangerMask & 1) != 0 && this.isWaitTile(this.handTiles[this.discardIndex])) {
          safe = false;
          break;
        }
      }
      if (!safe) {
        this.discardIndex = -1;
        for (; next < this.candidateCount; next++) {
          if (!this.isWaitTile(this.candidateTiles[next])) {
            this.discardIndex = this.indexOfTile(this.candidateTiles[next], this.handTiles, this.meldCount * 3, 14 - this.meldCount * 3);
            break;
          }
        }
      }
    }
    if (this.discardIndex < 0) {
      int from = this.meldCount * 3;
      this.discardIndex = Math.abs(MainCanvas.random.nextInt() % (14 - from)) + from;
      boolean safeTile = false;
      while (this.discardIndex >= 0 && !safeTile) {
        safeTile = true;
        for (int player = 0; player < 2; player++) {
          if (player != this.seatWind && (this.dangerMask & 1) != 0 && this.isWaitTile(this.handTiles[this.discardIndex])) {
            safeTile = false;
            break;
          }
        }
        if (!safeTile) {
          this.discardIndex = -1;
          for (; from < 14; from++) {
            if (!this.isWaitTile(this.handTiles[from])) {
              this.discardIndex = from;
              break;
            }
          }
        }
      }
    }
    if (this.discardIndex < 0) {
      // Last fallback: any concealed slot, even one holding a wait tile.
      this.discardIndex = Math.abs(MainCanvas.random.nextInt() % (14 - this.meldCount * 3)) + this.meldCount * 3;
    }
    return this.discardIndex;
  }

  /**
   * Linear search of the first waitCount entries of waitList.
   */
  private boolean isWaitTile(int tile) {
    for (int i = 0; i < this.waitCount; i++) {
      if (this.waitList[i] == tile) {
        return true;
      }
    }
    return false;
  }

  /**
   * Removes the meld's tiles from the concealed area: three copies, four for kinds 3 and 4, with
   * chows stepping up one tile each time. Each removal leaves -1 at slot meldCount*3, which
   * addMeld then fills, so the tiles must be present.
   */
  final void applyKindTiles(int tile, int kind) {
    int count;
    if (kind != 3 && kind != 4) {
      count = 3;
    } else {
      count = 4;
    }
    for (int i = 0; i < count; i++) {
      this.shiftTiles(this.indexOfTile(tile, this.handTiles, this.meldCount * 3, 14 - this.meldCount * 3), false);
      if (kind == 1) {
        tile++;
      }
    }
  }

  /**
   * Refuses a fifth meld and a pair; writes three slots from meldCount*3 (tile, tile+1, tile+2 for
   * a chow).
   */
  final boolean addMeld(int kind, int tile) {
    if (this.meldCount >= 4) {
      return false;
    }
    if (kind == 5) {
      return false;
    }
    this.meldKinds[this.meldCount] = (short) kind;
    this.meldTiles[this.meldCount] = (short) tile;
    for (int i = this.meldCount * 3; i <= this.meldCount * 3 + 2; i++) {
      this.handTiles[i] = (short) tile;
      if (kind == 1) {
        tile++;
      }
    }
    this.meldCount++;
    return true;
  }

  /**
   * Sets justDrewFromWall, which makes ownTurn false in scoreHand.
   */
  public final void addChow(int tile) {
    this.applyKindTiles(tile, 1);
    this.addMeld(1, tile);
    this.justDrewFromWall = true;
  }

  /**
   * handTiles[13] holds the offered tile and adjacentTileTable[index] the chow's lowest tile. out
   * receives the slots of the two other tiles, searched in the first 13 slots, or -1 when absent.
   * Example offered t with start t-1: out gets slots of t-1 and t+1.
   */
  public final void findChowTiles(int index, short[] out) {
    int offset = 0;
    this.exchangeIndex = index;
    int start = this.meldCount * 3;
    int length = 13 - start;
    if (this.adjacentTileTable[this.exchangeIndex] == this.handTiles[13]) {
      out[0] = (short) this.indexOfTile(this.adjacentTileTable[this.exchangeIndex] + 1, this.handTiles, start, length);
    } else {
      out[0] = (short) this.indexOfTile(this.adjacentTileTable[this.exchangeIndex], this.handTiles, start, length);
    }
    switch (this.adjacentTileTable[this.exchangeIndex] - this.handTiles[13]) {
      case -2:
        offset = -1;
        break;
      case -1:
        offset = 1;
        break;
      case 0:
        offset = 2;
        break;
      default:
        break;
    }
    out[1] = (short) this.indexOfTile(this.handTiles[13] + offset, this.handTiles, start, length);
  }

  /**
   * Upgrades a pong meld holding tile to kind 3 after removing one copy from the concealed slots,
   * and returns false even then. Otherwise four concealed copies form a kind-4 meld and return
   * true.
   */
  public final boolean tryKong(int tile) {
    boolean declaredKong = false;
    int start = this.meldCount * 3;
    int count = 0;
    for (int meld = 0; meld < this.meldCount; meld++) {
      if (this.meldKinds[meld] == 2 && this.meldTiles[meld] == tile) {
        this.shiftTiles(this.indexOfTile(tile, this.handTiles, start, 14 - start), true);
        this.tileCount = 13;
        this.meldKinds[meld] = 3;
        this.sortHand();
        this.wasCalled = true;
        return false;
      }
    }
    // Counts only slots below tileCount.
    for (int i = this.meldCount * 3; i < this.tileCount; i++) {
      if (this.handTiles[i] == tile) {
        count++;
      }
    }
    if (count >= 4) {
      this.applyKindTiles(tile, 4);
      this.addMeld(4, tile);
      this.tileCount = 13;
      // Four tiles were removed but addMeld fills three slots, so the leftover -1 at the new
      // concealed start is removed here.
      this.shiftTiles(this.meldCount * 3, true);
      this.sortHand();
      this.wasCalled = true;
      // Targets, candidates and waits are rebuilt for the 13 remaining tiles.
      this.computeNeededTiles(13, true);
      declaredKong = true;
    }
    return declaredKong;
  }

  /**
   * Splits the concealed part in mode 1, copies the found groups into the meld arrays and scores
   * the hand; nothing happens when no split exists.
   */
  public final void evaluateWin(byte currentSeat, byte dealerSeat, int indicatorTile) {
    System.out.println("0");
    int pattern = this.matchPattern(this.handTiles, this.meldCount * 3, 14 - this.meldCount * 3, 1, true);
    System.out.println(new StringBuffer().append("1 b = ").append(pattern).toString());
    if (pattern != 0) {
      System.out.println("2");
      this.scoreHand(!this.commitMeldSplit(), currentSeat, dealerSeat, indicatorTile);
    }
  }

  /**
   * Needs exposed melds plus recorded sets to make four. Found sets go after the real melds and
   * the pair into slot 4; meldCount stays as it is, so scoreHand treats slots from meldCount on as
   * concealed.
   */
  public final boolean commitMeldSplit() {
    if (this.meldCount + this.matchCount != 4) {
      return false;
    }
    for (int i = 0; i < this.matchCount; i++) {
      this.meldKinds[this.meldCount + i] = this.pendingKinds[i];
      this.meldTiles[this.meldCount + i] = this.pendingTiles[i];
    }
    this.meldKinds[4] = this.pendingKinds[4];
    this.meldTiles[4] = this.pendingTiles[4];
    return true;
  }

  /**
   * Clears yakuFlags and sets score ids from turn state, special shapes and the five groups in
   * meldKinds and meldTiles (pair in slot 4). It always returns 0; results live in yakuFlags.
   */
  public final int scoreHand(boolean splitFailed, byte currentSeat, byte dealerSeat, int indicatorTile) {
    for (int i = 0; i < 42; i++) {
      this.yakuFlags[i] = 0;
    }
    // Requires this seat's turn, justDrewFromWall clear and winMethod 4; with allowSimplified off it is
    // always true.
    boolean ownTurn = currentSeat == this.seatWind && !this.justDrewFromWall && this.winMethod == 4;
    if (!this.allowSimplified) {
      ownTurn = true;
    }
    // On the first turn with no melds: id 0 for dealer on own turn, 2 for others on own turn, 1
    // otherwise.
    if (this.meldCount == 0 && this.turnCount == 0) {
      if (ownTurn) {
        this.setScoreFlag(this.seatWind == dealerSeat ? 0 : 2);
      } else {
        this.setScoreFlag(1);
      }
    }
    if (ownTurn) {
      this.setScoreFlag(38);
    }
    // Id 21 when the dealer's pending index is 0 with no melds, else 36; id 37 when turnCount is
    // exactly one past it.
    if (this.pendingKanIndex >= 0) {
      if (dealerSeat == this.seatWind && this.pendingKanIndex == 0 && this.meldCount == 0) {
        this.setScoreFlag(21);
      } else {
        this.setScoreFlag(36);
      }
      if (this.turnCount == this.pendingKanIndex + 1) {
        this.setScoreFlag(37);
      }
    }
    if (this.turnCount >= 29) {
      this.setScoreFlag(ownTurn ? 33 : 34);
    }
    boolean special = false;
    boolean orphansOk = true;
    for (int i = 0; i < 14; i++) {
      this.workTiles[i] = this.handTiles[i];
    }
    this.sortTiles(this.workTiles, 0, 14);
    // Seven pairs needs no melds and equal tiles at every even/odd slot pair of the sorted 14.
    // Consecutive needs a first tile at suit offset 1 and each pair one above the last in the same
    // suit: b+1 through b+7.
    boolean allPairs = this.meldCount == 0;
    for (int i = 0; i < 14 && allPairs; i += 2) {
      if (this.workTiles[i] != this.workTiles[i + 1]) {
        allPairs = false;
      }
    }
    if (allPairs) {
      // 七对子，判断是否为连七对
      boolean consecutive = true;
      int suit;
      if ((suit = getSuitBase((int) this.workTiles[0])) >= 28 || this.workTiles[0] - suit != 1) {
        consecutive = false;
      }
      for (int i = 0; i < 12 && consecutive; i += 2) {
        if (this.workTiles[i] != this.workTiles[i + 2] - 1 || getSuitBase((int) this.workTiles[i + 2]) != suit) {
          consecutive = false;
        }
      }
      this.setScoreFlag(consecutive ? 9 : 27);
      special = true;
    } else {
      // Same indexesD test as matchPattern: distinct entries with one extra copy allowed.
      int[] orphans = new int[13];
      for (int i = 0; i < 13; i++) {
        orphans[i] = Tables.indexesD[i];
      }
      int duplicates = 0;
      for (int i = 0; i < 14 && orphansOk; i++) {
        boolean found = false;
        for (int k = 0; k < 13; k++) {
          if (this.workTiles[i] == orphans[k]) {
            found = true;
            orphans[k] = -1;
            break;
          }
        }
        if (!found) {
          if (duplicates == 0) {
            boolean isOrphan = false;
            for (int k = 0; k < 13; k++) {
              if (this.workTiles[i] == Tables.indexesD[k]) {
                isOrphan = true;
                duplicates++;
                break;
              }
            }
            if (isOrphan) {
              continue;
            }
          }
          orphansOk = false;
        }
      }
      if (orphansOk) {
        this.setScoreFlag(6);
        special = true;
      }
    }
    // Honour tiles sort after suit tiles, so the first tile of a different suit being 28 or more
    // means one suit plus honours (17); no change at all means one suit (15).
    if (special) {
      if (allPairs) {
        int i;
        for (i = 1; i < 14 && getSuitBase((int) this.workTiles[i]) == getSuitBase((int) this.workTiles[0]); i++) {}
        if (i == 14) {
          this.setScoreFlag(15);
        } else if (getSuitBase((int) this.workTiles[i]) >= 28) {
          this.setScoreFlag(17);
        }
      }
      if (this.allowSimplified) {
        return 0;
      }
    }
    boolean hasStraight = false;
    int honorCount = 0;
    int manCount = 0;
    int pinCount = 0;
    int souCount = 0;
    int terminalCount = 0;
    int terminalPongs = 0;
    int terminalPair = 0;
    int windPongs = 0;
    int dragonPongs = 0;
    int chowCount = 0;
    int pongCount = 0;
    int openPongs = 0;
    int[] chowStarts = new int[35];
    int[] pongTiles = new int[35];
    boolean waitsOnLast = false;
    // Suit counts include the pair in slot 4; any base other than 1, 10 or 19 counts as honour.
    // The pair leaves the loop before the set checks.
    for (int meld = 0; meld < 5; meld++) {
      int suit;
      switch (suit = getSuitBase((int) this.meldTiles[meld])) {
        case 1:
          manCount++;
          break;
        case 10:
          pinCount++;
          break;
        case 19:
          souCount++;
          break;
        default:
          honorCount++;
          break;
      }
      if (meld == 4) {
        break;
      }
      switch (this.meldKinds[meld]) {
        case 1:
          // A chow touches a suit edge when it starts at offset 0 or 6; a pong or pair when it
          // sits at offset 0 or 8.
          if (suit < 28 && (this.meldTiles[meld] == suit || this.meldTiles[meld] == suit + 6)) {
            terminalCount++;
          }
          chowCount++;
          chowStarts[this.meldTiles[meld]]++;
          break;
        default:
          if (suit < 28 && (this.meldTiles[meld] == suit || this.meldTiles[meld] == suit + 8)) {
            terminalCount++;
            terminalPongs++;
          }
          pongTiles[this.meldTiles[meld]]++;
          pongCount++;
          // Exposed melds other than kind 4 count as open.
          if (meld < this.meldCount && this.meldKinds[meld] != 4) {
            openPongs++;
          }
          // A concealed pong on the last tile with fewer than three other copies in slots
          // meldCount*3 to 12 was completed by that tile, so off its own turn it counts as open.
          if (meld >= this.meldCount && this.meldTiles[meld] == this.handTiles[13]) {
            int same = 0;
            for (int i = this.meldCount * 3; i < 13; i++) {
              if (this.handTiles[i] == this.handTiles[13]) {
                same++;
              }
            }
            if (same < 3) {
              waitsOnLast = true;
              if (!ownTurn) {
                openPongs++;
              }
            }
          }
          if (this.meldTiles[meld] >= 28 && this.meldTiles[meld] < 32) {
            windPongs++;
          }
          if (this.meldTiles[meld] >= 32 && this.meldTiles[meld] < 35) {
            dragonPongs++;
          }
          break;
      }
    }
    int suitsUsed = 0;
    if (manCount > 0) {
      suitsUsed++;
    }
    if (pinCount > 0) {
      suitsUsed++;
    }
    if (souCount > 0) {
      suitsUsed++;
    }
    short pairTile;
    int pairSuit = getSuitBase((int) (pairTile = this.meldTiles[4]));
    boolean pureStraight = false;
    int lastSuit;
    // The last tile t might instead end a chow: pair on t-3, a chow starting at t-3, three pongs
    // and one chow. Then the open count above is undone, and pongs on t-4 and t-5 in a single suit
    // without wind pongs set pureStraight.
    if (waitsOnLast && (lastSuit = getSuitBase((int) this.handTiles[13])) < 28 && this.handTiles[13] - lastSuit >= 3 && pongCount == 3 && chowCount == 1 && pairTile == this.handTiles[13] - 3
        && chowStarts[this.handTiles[13] - 3] > 0) {
      if (!ownTurn) {
        openPongs--;
      }
      if (windPongs == 0 && suitsUsed == 1 && pongCount == 3 && chowCount == 1 && this.handTiles[13] - lastSuit >= 5 && pongTiles[this.handTiles[13] - 4] > 0
          && pongTiles[this.handTiles[13] - 5] > 0) {
        pureStraight = true;
      }
    }
    if (pairSuit < 28 && (this.meldTiles[4] == pairSuit || this.meldTiles[4] == pairSuit + 8)) {
      terminalCount++;
      terminalPair++;
    }
    // Four groups on 28 to 31 give id 3, three with a pair there id 4; three groups on 32 to 34
    // give id 5, two with a pair there id 16.
    if (windPongs == 4) {
      this.setScoreFlag(3);
    }
    if (windPongs == 3 && pairSuit >= 28 && pairSuit < 32) {
      this.setScoreFlag(4);
    }
    if (dragonPongs == 3) {
      this.setScoreFlag(5);
    }
    if (dragonPongs == 2 && pairSuit >= 32 && pairSuit < 35) {
      this.setScoreFlag(16);
    }
    if (honorCount == 5) {
      this.setScoreFlag(14);
    }
    if (suitsUsed == 1) {
      this.setScoreFlag(honorCount == 0 ? 15 : 17);
    }
    // With four chows and no honours, id 30 needs the last tile to equal a chow's first tile or
    // its first tile plus 2.
    if (chowCount == 4 && honorCount == 0) {
      boolean matchesLast = false;
      for (int meld = 0; meld < 4; meld++) {
        int offset = this.meldTiles[meld] - getSuitBase((int) this.meldTiles[meld]);
        if (this.meldTiles[meld] == this.handTiles[13] || offset <= 6 && this.meldTiles[meld] + 2 == this.handTiles[13]) {
          matchesLast = true;
          break;
        }
      }
      if (matchesLast) {
        this.setScoreFlag(30);
      }
    }
    // Concealed pongs are all pongs minus open ones: three give id 18, four id 12.
    switch (pongCount - openPongs) {
      case 3:
        this.setScoreFlag(18);
        break;
      case 4:
        this.setScoreFlag(12);
        break;
      default:
        break;
    }
    if (pureStraight) {
      this.setScoreFlag(19);
    }
    // Id 12 is also set on own turn with no melds, one pong, three chows and a pair p with one
    // chow at p and two at p+1.
    if (ownTurn && this.meldCount == 0 && pairSuit < 28 && pairTile < pairSuit + 6 && pongCount == 1 && chowCount == 3 && chowStarts[pairTile] == 1 && chowStarts[pairTile + 1] == 2) {
      this.setScoreFlag(12);
    }
    if (pongCount == 4 && (this.yakuFlags[18] == 0 || !this.allowSimplified)) {
      this.setScoreFlag(28);
    }
    // Ids 8 and 10 need every group tile, pair included, in indexesC or indexesB; each inner
    // search stops once its list has failed.
    if (pongCount == 4) {
      boolean allInC = true;
      boolean allInB = true;
      for (int meld = 0; meld < 5 && (allInC || allInB); meld++) {
        boolean inC = false;
        boolean inB = false;
        for (int k = 0; k < 5 && allInC; k++) {
          if (this.meldTiles[meld] == Tables.indexesC[k]) {
            inC = true;
          }
        }
        for (int k = 0; k < 6 && allInB; k++) {
          if (this.meldTiles[meld] == Tables.indexesB[k]) {
            inB = true;
          }
        }
        if (!inC) {
          allInC = false;
        }
        if (!inB) {
          allInB = false;
        }
      }
      if (allInC) {
        this.setScoreFlag(8);
      }
      if (allInB) {
        this.setScoreFlag(10);
      }
    }
    if (terminalCount == 0 && honorCount == 0) {
      this.setScoreFlag(31);
    }
    // All five groups are edge pongs, an edge pair or honours: without honours id 7, with honours
    // and an edge group id 23.
    if (terminalPongs + terminalPair + honorCount == 5) {
      if (honorCount == 0) {
        this.setScoreFlag(7);
      }
      if (honorCount != 0 && terminalCount > 0) {
        this.setScoreFlag(23);
      }
    }
    if (terminalCount == 5) {
      this.setScoreFlag(20);
    } else if (terminalCount + honorCount == 5 && honorCount > 0 && terminalCount > 0 && this.yakuFlags[23] == 0) {
      this.setScoreFlag(25);
    }
    if (this.wasCalled && ownTurn) {
      this.setScoreFlag(35);
    }
    // Offsets 1, 10 and 19 are the three suit bases, so this finds the same rank as chows (29) or
    // pongs (22) in all three suits.
    for (int rank = 0; rank < 9; rank++) {
      if (chowStarts[rank + 1] > 0 && chowStarts[rank + 10] > 0 && chowStarts[rank + 19] > 0) {
        this.setScoreFlag(29);
      }
      if (pongTiles[rank + 1] > 0 && pongTiles[rank + 10] > 0 && pongTiles[rank + 19] > 0) {
        this.setScoreFlag(22);
      }
    }
    // Chows at offsets 0, 3 and 6 of one suit give id 26; a pong of 28 with pair 31, or the
    // reverse, adds id 13. Only the first suit found counts.
    int suitIndex = 0;
    while (suitIndex < 3) {
      if (chowStarts[Tables.indexesA[suitIndex]] <= 0 || chowStarts[Tables.indexesA[suitIndex] + 3] <= 0 || chowStarts[Tables.indexesA[suitIndex] + 6] <= 0) {
        suitIndex++;
        continue;
      }
      this.setScoreFlag(26);
      if (pongTiles[28] > 0 && this.meldTiles[4] == 31 || pongTiles[31] > 0 && this.meldTiles[4] == 28) {
        this.setScoreFlag(13);
      }
      break;
    }
    int repeatedChows = 0;
    int longestRun = 0;
    for (int suit = 0; suit < 3; suit++) {
      for (int rank = 0; rank < 7; rank++) {
        switch (chowStarts[Tables.indexesA[suit] + rank]) {
          case 2:
          case 3:
          case 4:
            repeatedChows++;
            break;
          default:
            break;
        }
        if (pongTiles[Tables.indexesA[suit] + rank] > 0) {
          // Counts consecutive pongs from this rank, up to four, or three from offset 6 so the run
          // stays in the suit. Example pongs on b+2, b+3 and b+4 give a run of 3 and id 19.
          int limit = rank == 6 ? 3 : 4;
          int run;
          for (run = 1; run < limit && pongTiles[Tables.indexesA[suit] + rank + run] > 0; run++) {}
          if (run > longestRun) {
            longestRun = run;
          }
        }
      }
    }
    switch (longestRun) {
      case 3:
        this.setScoreFlag(19);
        hasStraight = true;
        break;
      case 4:
        this.setScoreFlag(11);
        hasStraight = true;
        break;
      default:
        break;
    }
    if (pureStraight) {
      this.setScoreFlag(19);
    }
    if (!hasStraight) {
      switch (repeatedChows) {
        case 1:
          this.setScoreFlag(32);
          break;
        case 2:
          this.setScoreFlag(24);
          break;
        default:
          break;
      }
      // Looks for three consecutive pong tiles in the first suit with three or more groups, each
      // held by a concealed set slot (meld index from meldCount to 3); a hit sets id 32.
      if (pongCount - openPongs >= 3 && (manCount >= 3 || pinCount >= 3 || souCount >= 3)) {
        int base = manCount >= 3 ? 1 : pinCount >= 3 ? 10 : 19;
        for (int rank = 0; rank < 7; rank++) {
          boolean concealed = true;
          for (int value = base + rank; value <= base + rank + 2 && concealed; value++) {
            if (pongTiles[value] != 0) {
              concealed = false;
              for (int meld = this.meldCount; meld < 4; meld++) {
                if (this.meldKinds[meld] == 2 && this.meldTiles[meld] == value) {
                  concealed = true;
                  break;
                }
              }
            } else {
              concealed = false;
            }
          }
          if (concealed) {
            this.setScoreFlag(32);
            break;
          }
        }
      }
    }
    // dragonPongs is reused as a counter: it adds a pong of 29, and a pong of 28 unless seatWind
    // is 0, and is stored as the value of id 40.
    int doraCount = 0;
    if (pongTiles[29] > 0) {
      dragonPongs++;
    }
    if (pongTiles[28] > 0 && this.seatWind != 0) {
      dragonPongs++;
    }
    this.setScoreValue(40, dragonPongs);
    // The tile after the indicator wraps inside its group. Example: indicator 27 gives 28, whose
    // base differs from 19, so 19. Past 31 wraps to 28 and past 34 to 32.
    int nextTile = indicatorTile + 1;
    int indicatorSuit;
    if ((indicatorSuit = getSuitBase(indicatorTile)) < 28) {
      if (getSuitBase(nextTile) != indicatorSuit) {
        nextTile = getSuitBase(indicatorTile);
      }
    } else if (nextTile == 32) {
      nextTile = 28;
    } else if (nextTile == 35) {
      nextTile = 32;
    }
    // All 14 slots are counted; a meld of kind 3 or 4 adds one more because its fourth copy has no
    // slot in handTiles.
    for (int i = 0; i < 14; i++) {
      if (this.handTiles[i] == indicatorTile || this.handTiles[i] == nextTile) {
        doraCount++;
      }
    }
    for (int meld = 0; meld < this.meldCount; meld++) {
      if ((this.meldKinds[meld] == 3 || this.meldKinds[meld] == 4) && (this.meldTiles[meld] == indicatorTile || this.meldTiles[meld] == nextTile)) {
        doraCount++;
      }
    }
    this.setScoreValue(39, doraCount);
    int total = 0;
    for (int i = 0; i < 42; i++) {
      total += this.yakuFlags[i];
    }
    // Id 41 marks a hand for which no other id has a value.
    if (total == 0) {
      this.yakuFlags[41] = 1;
    }
    return 0;
  }
}
