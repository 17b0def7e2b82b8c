/*
 * Stand-in for the OpenFeint SDK (a game server with its dashboard), which is not rebuilt here: it
 * keeps everything in memory for one device and answers at once.
 */
package com.openfeint.api.resource;

import com.openfeint.internal.APICallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** A leaderboard keeps the best score of each player, ranked from the highest. */
public class Leaderboard {
    public abstract static class GetScoresCB extends APICallback {
        public abstract void onSuccess(List<Score> scores);
    }

    private static final Map<String, List<Score>> BOARDS = new HashMap<String, List<Score>>();
    private final String id;

    public Leaderboard(String id) {
        this.id = id;
    }

    public String resourceID() {
        return id;
    }

    public void getScores(GetScoresCB cb) {
        List<Score> scores = new ArrayList<Score>();
        synchronized (BOARDS) {
            List<Score> board = BOARDS.get(id);
            for (int i = 0; board != null && i < board.size(); i++) {
                Score kept = board.get(i);
                Score score = new Score(kept.score);
                score.displayText = kept.displayText;
                score.user = kept.user;
                score.leaderboardId = id;
                score.blobUrl = kept.blobUrl;
                score.rank = i + 1;
                scores.add(score);
            }
        }
        cb.onSuccess(scores);
    }

    /** True when the score is the player's new best. */
    boolean keep(Score score) {
        synchronized (BOARDS) {
            List<Score> board = BOARDS.get(id);
            if (board == null) {
                board = new ArrayList<Score>();
                BOARDS.put(id, board);
            }
            for (Score best : board) {
                if (best.user.userID().equals(score.user.userID())) {
                    if (best.score >= score.score) {
                        return false;
                    }
                    board.remove(best);
                    break;
                }
            }
            int at = 0;
            while (at < board.size() && board.get(at).score >= score.score) {
                at++;
            }
            board.add(at, score);
            return true;
        }
    }
}
