[
 {
  "que": "Which organelle is known as the powerhouse of the cell?",
  "c1": "Mitochondria",
  "c2": "Ribosome",
  "c3": "Golgi apparatus",
  "c4": "Lysosome",
  "tag": "",
  "hint": "It makes most of the cell's ATP.",
  "exp": "Mitochondria carry out aerobic respiration.\\nThe Krebs cycle runs in the matrix; oxidative phosphorylation on the inner membrane.",
  "ans": "Mitochondria",
  "qid": 1001,
  "ver": 1
 },
 {
  "que": "Ribosomes of prokaryotic cells are of which type?",
  "c1": "80S",
  "c2": "70S",
  "c3": "60S",
  "c4": "40S",
  "tag": "Practice Set A",
  "hint": "S stands for the Svedberg unit.",
  "exp": "Prokaryotes have 70S ribosomes (50S + 30S).\\nThe eukaryotic cytoplasm has 80S ribosomes (60S + 40S).",
  "ans": "70S",
  "qid": 1002
 },
 {
  "que": "Identify the organelle shown in the figure http://127.0.0.1:9/img/cell.png",
  "c1": "Nucleus",
  "c2": "Mitochondrion",
  "c3": "Chloroplast",
  "c4": "Golgi apparatus",
  "tag": "",
  "hint": "Look for stacks of thylakoids.",
  "exp": "Grana (stacks of thylakoids) inside a double membrane mark a chloroplast.",
  "ans": "Chloroplast",
  "qid": 1003
 },
 {
  "que": "The fluid mosaic model of the plasma membrane was proposed by",
  "c1": "Watson and Crick",
  "c2": "Schleiden and Schwann",
  "c3": "Robert Brown",
  "c4": "Singer and Nicolson",
  "tag": "",
  "hint": "The model dates from 1972.",
  "exp": "Singer and Nicolson (1972): proteins float in a lipid bilayer.\\nThe quasi-fluid bilayer lets proteins move sideways.",
  "ans": "Singer and Nicolson",
  "qid": 1004
 }
]
